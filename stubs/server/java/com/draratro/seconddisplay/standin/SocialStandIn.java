/*
 * Stand-in for the social configuration server that the app asks for its sharing services and
 * privacy policy, and for the sharing server that config names, which posts a text to a social
 * service for the phone. It is not those servers' software: a small loopback server, written from
 * the app's SNClient, that keeps its state in memory and prints each request. The sign-in to the
 * social services is not rebuilt: the first share of a phone with no token gives it one.
 *
 * Wire format (the project's own):
 * - GET /config answers JSON {"result": "SUCCESS", "config": {"pimUrl": <base>/pim, "pimVersion":
 *   the policy's version, "expires": Unix seconds (now + 60 s),
 *   "serverBase": <base>/sss}, "services": [{"id", "name", "maxLength" (0: no limit)}]}.
 *   Its services: Chirp (140 characters at most), Circle, and Offline Board, whose server is down.
 * - GET /pim?version=<v>&locale=<l>: the privacy policy page (HTML) of that version.
 * - POST /sss/share/<service id>, a form (token, time: the phone's Unix seconds, text): answers
 *   JSON {"result", "token"}: SUCCESS, and a new token when the phone had none; TokenExpired for a
 *   token this server did not give; NotAcceptableTimeStamp when the time is more than five minutes
 *   off; Error for an empty text or one longer than the service takes. Offline Board's share gets
 *   no answer: the connection closes. An unknown service answers 404.
 * - The same requests over HTTPS, on a second port, whose certificate (self-signed,
 *   standin/social-standin.p12) no phone trusts: getUntrustedAddress, for the SSL error.
 */
package com.draratro.seconddisplay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A loopback server that stands in for the social configuration and sharing servers.
 */
public class SocialStandIn {

    private static final String LOG_PREFIX = "[social stand-in] ";
    private static final char[] KEY_PASSWORD = "standin".toCharArray();
    /** The services, as {id, name, maxLength, "down" when its server is down}. */
    private static final String[][] SERVICES = {
        {"chirp", "Chirp", "140", ""},
        {"circle", "Circle", "0", ""},
        {"offline", "Offline Board", "0", "down"},
    };
    private static final long TIME_TOLERANCE_SECONDS = 300;
    /** How long the config holds from its request. */
    private static final int EXPIRY_SECONDS = 60;

    private final HttpServer mHttpServer;
    private final HttpsServer mHttpsServer;
    private final Set<String> mTokens = new HashSet<>();
    private final List<String> mPosts = new ArrayList<>();
    private volatile String mPimVersion = "1";

    /**
     * Starts the stand-in on 127.0.0.1, on an ephemeral port when port is 0, and its HTTPS twin on
     * an ephemeral port.
     */
    public SocialStandIn(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mHttpServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
        mHttpsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(untrustedContext()));
        mHttpsServer.createContext("/", this::handle);
        mHttpsServer.start();
        log("listening: " + getAddress() + ", untrusted " + getUntrustedAddress());
    }

    private static SSLContext untrustedContext() throws IOException {
        try (InputStream in = SocialStandIn.class.getResourceAsStream(
                "/standin/social-standin.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEY_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(
                    KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The base URL the app's social setting points at. */
    public String getAddress() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    /** The same server over HTTPS with a certificate that no phone trusts. */
    public String getUntrustedAddress() {
        return "https://127.0.0.1:" + mHttpsServer.getAddress().getPort();
    }

    /** A new version of the privacy policy, which the phones have not accepted. */
    public void setPimVersion(String version) {
        mPimVersion = version;
    }

    /** The texts posted so far, each as "<service id>: <text>". */
    public synchronized List<String> getPosts() {
        return new ArrayList<>(mPosts);
    }

    public void stop() {
        mHttpServer.stop(0);
        mHttpsServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        if ("/config".equals(path)) {
            StringBuilder services = new StringBuilder();
            for (String[] service : SERVICES) {
                services.append(services.length() > 0 ? "," : "").append("{\"id\":\"")
                        .append(service[0]).append("\",\"name\":\"").append(service[1])
                        .append("\",\"maxLength\":").append(service[2]).append('}');
            }
            long expires = System.currentTimeMillis() / 1000 + EXPIRY_SECONDS;
            log(request + ": policy version " + mPimVersion + ", expires " + expires);
            answer(exchange, 200, "application/json", "{\"result\":\"SUCCESS\",\"config\":{"
                    + "\"pimUrl\":\"" + getAddress() + "/pim\",\"pimVersion\":\"" + mPimVersion
                    + "\",\"expires\":\"" + expires + "\",\"serverBase\":\"" + getAddress()
                    + "/sss\"},\"services\":[" + services + "]}");
        } else if ("/pim".equals(path)) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            log(request);
            answer(exchange, 200, "text/html", "<html><head><title>Privacy policy</title></head>"
                    + "<body><h1>Privacy policy, version " + query.get("version") + "</h1><p>What"
                    + " you share is posted under your name.</p></body></html>");
        } else if (path.startsWith("/sss/share/") && "POST".equals(exchange.getRequestMethod())) {
            share(exchange, path.substring("/sss/share/".length()));
        } else {
            log(request + ": 404");
            answer(exchange, 404, "text/plain", "");
        }
    }

    private void share(HttpExchange exchange, String id) throws IOException {
        Map<String, String> form;
        try (InputStream in = exchange.getRequestBody()) {
            form = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String[] service = null;
        for (String[] s : SERVICES) {
            service = s[0].equals(id) ? s : service;
        }
        String request = "POST /sss/share/" + id + " text=\"" + form.get("text") + "\"";
        if (service == null) {
            log(request + ": 404");
            answer(exchange, 404, "text/plain", "");
            return;
        }
        if ("down".equals(service[3])) {
            log(request + ": " + service[1] + "'s server is down, the connection closes");
            exchange.close();
            return;
        }
        String token = form.getOrDefault("token", "");
        String text = form.getOrDefault("text", "");
        int maxLength = Integer.parseInt(service[2]);
        String result;
        synchronized (this) {
            long time = Long.parseLong(form.getOrDefault("time", "0"));
            if (Math.abs(time - System.currentTimeMillis() / 1000) > TIME_TOLERANCE_SECONDS) {
                result = "NotAcceptableTimeStamp";
            } else if (!token.isEmpty() && !mTokens.contains(token)) {
                result = "TokenExpired";
            } else if (text.isEmpty() || maxLength > 0 && text.length() > maxLength) {
                result = "Error";
            } else {
                if (token.isEmpty()) {
                    token = "token-" + (mTokens.size() + 1);
                    mTokens.add(token);
                    log("the phone signs in to " + service[1] + ": " + token);
                }
                mPosts.add(id + ": " + text);
                result = "SUCCESS";
            }
        }
        log(request + ": " + result + (result.equals("SUCCESS") ? ", posted to " + service[1]
                : ""));
        answer(exchange, 200, "application/json", "{\"result\":\"" + result + "\""
                + (result.equals("SUCCESS") ? ",\"token\":\"" + token + "\"" : "") + "}");
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(
                        pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String message) {
        System.out.println(LOG_PREFIX + message);
    }
}
