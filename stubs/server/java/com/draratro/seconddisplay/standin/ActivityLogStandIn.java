/*
 * Stand-in for the activity-log server that the app uploads its usage log to while the user has
 * the log on. It is not that server's software: a small loopback server, written from the app's
 * ActivityLogClient, that takes each upload, keeps it in memory and prints it.
 *
 * Wire format (the project's own): POST /activitylog with a JSON object (application/json):
 *     {"deviceId": the phone's id, "mobileSetting": {model, osVersion, locale, package, ...},
 *      "deviceList": {"registered": [...], "unregistered": [...]},
 *      "events": [{"event": name, "time": ms, ...details}, ...]}
 * answered 200. Anything else answers 404.
 */
package com.draratro.seconddisplay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A loopback server that stands in for the activity-log server.
 */
public class ActivityLogStandIn {

    private static final String LOG_PREFIX = "[log stand-in] ";

    private final HttpServer mHttpServer;
    private final List<String> mUploads = new ArrayList<>();

    /**
     * Starts the stand-in on 127.0.0.1, on an ephemeral port when port is 0.
     */
    public ActivityLogStandIn(int port) throws IOException {
        mHttpServer = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mHttpServer.createContext("/", this::handle);
        mHttpServer.start();
        log("listening: http " + getAddress());
    }

    /** The address the app's activity-log setting points at, as host:port. */
    public String getAddress() {
        return "127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    /** The uploads received so far, each a JSON object as it came. */
    public synchronized List<String> getUploads() {
        return new ArrayList<>(mUploads);
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())
                && "/activitylog".equals(exchange.getRequestURI().getPath())) {
            try (InputStream in = exchange.getRequestBody()) {
                String upload = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    mUploads.add(upload);
                }
                log("POST /activitylog " + upload);
            }
            status = 200;
        } else {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": 404");
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static void log(String message) {
        System.out.println(LOG_PREFIX + message);
    }
}
