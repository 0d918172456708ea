/*
 * Stand-in for the network devices (TVs, players) that the app controls. It is not the devices'
 * software: a small loopback server, written from the app's callers, that holds the devices of
 * stubs/server/resources/standin/devices.xml, keeps their state in memory and prints each request.
 *
 * Wire format (the project's own):
 * - Search, over UDP to the discovery address: a datagram
 *       M-SEARCH * HTTP/1.1 / HOST: <address> / MAN: "ssdp:discover" / MX: <seconds> / ST: <target>
 *   (CRLF-separated lines, blank line at the end). For each device the stand-in answers the sender
 *   with one datagram
 *       HTTP/1.1 200 OK / ST: <target> / USN: <device uuid> / LOCATION: http://<host>:<port>/<id>/dd.xml
 * - Description, over HTTP: GET of the LOCATION answers the device's <device> element of the data
 *   file (text/xml), where ${base} is replaced by http://<host>:<port>/<id>.
 * - Icon: GET <base>/icon.png answers a small solid PNG in the device's icon colour.
 * - Requests of a phone, GET <base>/<request>?clientId=<phone id>[&<name>=<value>...]:
 *     register (nickname): remembers the phone; 200. A device that already holds maxClients
 *       phones answers 406 (full); one whose user refuses answers 403. Devices of register mode 2
 *       (direct) answer after 1.5 s, the time their user takes to accept on the screen.
 *     connect: 200 when the phone is registered, else 403 (never registered, or revoked).
 *   The requests below answer 403 to a phone that is not registered.
 *     getStatus: <statusList> with <status name="viewingStatus" source=".." title=".."
 *       zone2Source=""/> and <status name="party" value=".."/> (nr: it can't hold a party,
 *       ready, or host while it holds one) while the device is on, and
 *       <status name="webBrowse" value="on"/> while its source is Net (it shows web pages); an
 *       empty <statusList/> while it is off. The source and title are the device's current <source>
 *       of the data file; a player's BD source has the disc's title, "" once it is ejected. Also
 *       <status name="browse" value="on" position="fiveWayKey"/> while its home menu is open,
 *       <status name="textInput" value="on"/> while its text field is open, and
 *       <status name="cursorDisplay" value="on"/> while its web page shows the cursor (source
 *       Net, neither open).
 *     getContentInformation: the disc's <contentInformation> of the data file (title, category,
 *       cast as <actor name= role=/>, ... and <imageUrl> of its cover) while the BD source plays
 *       it; for the Broadcast source a <contentInformation> with the programme's title and the
 *       category Broadcast; 404 otherwise (no content, or off).
 *       With source=disc: the disc's, whatever the device plays; 404 once it is ejected.
 *       With url=<url>: the <contentInformation device= url=> of the data file with that url (a
 *       content of the disc history; CDs have <artist name= role=/> and <track name= artist=/>);
 *       404 for an unknown url. Every form answers 404 while the device is off.
 *     getHistoryList: the device's disc history: <historyList> with <insertedDisc> holding the
 *       disc's <contentInformation> (empty once it is ejected or while the device is off), then
 *       the data file's <videoHistory> and <musicHistory>, a <contentInformation> with <title> and
 *       <url> each; 404 for a device that has none.
 *     getWebServiceList: the device's <webServiceList> of the data file: <webService id= title=
 *       priority= serviceUrl= settingStyleUrl= userAgent=> with <icon url= width= mimetype=/>
 *       children; 404 for a device that has none.
 *     sendKey (name, control, count): a key by name acts on the device: Power and PowerOff turn
 *       it off (Power turns it on again), Input goes to its next source, Eject takes the disc
 *       out, VolumeUp, VolumeDown and Mute change its volume (0 to 100) and muting, ChannelUp and
 *       ChannelDown its channel, ZoomIn and ZoomOut its zoom, PartyOn and PartyOff start and
 *       close its party (on a device whose party state isn't nr); its other commands are taken as
 *       they are; 200, and the key is printed with what it changed. A key that is not among the
 *       device's <command name=".."/> of its description answers 400. Home opens the device's
 *       home menu, Confirm there opens the menu's search field (the device's text field) and in
 *       the field submits it, Return closes what is open.
 *     getText: the text in the device's text field (text/plain, UTF-8); 503 while it is closed.
 *     sendText (text): puts the text in the device's text field and submits it, which closes
 *       the field; 200, and the text is printed; 503 while the field is closed.
 *     getBookmarkList: the bookmarks of the device's browser, its <bookmarkList> of the data file
 *       with <bookmark title= url=/> children; 404 for a device that has none.
 *     getContentUrl: the page the device's browser shows, <contentUrl><url>..</url><title>..
 *       </title>[<favicon type="<mime type>">Base64 of the image</favicon>]</contentUrl>; 503
 *       while its browser is not open (no page yet, or the device is off). A device's first page
 *       is its <browser> of the data file, if it has one.
 *     sendContentUrl (url, title, faviconType, favicon: Base64 of the image, or empty): opens the
 *       page in the device's browser, which a getContentUrl then answers; 200. 503 while the
 *       device is off, 400 without a url.
 * - Files beside a device: GET <base>/cover.png (the disc's cover) and <base>/service-icon.png
 *   answer small solid PNGs; <base>/web/<name> answers a plain HTML page titled after the name,
 *   with <base>/web/favicon.png (a small PNG in the device's icon colour) as its icon; <base>/style.xml answers a web service's setting style:
 *   <settingStyle> with one <item type="BACK|FORWARD|RELOAD|CANCEL|LINK" title= value=/> per
 *   control bar button (a LINK's value is its URL).
 * - Pages a description names (a device's own): <bivDisplayAppUrl> (<base>/biv/apps, the page of
 *   its internet video services), <bivCrossSearchUrl> (<base>/biv/search, to which the phone adds
 *   ?keyword=<URL-encoded keyword>; a page of the results for the keyword) and <imanualUrl> (its
 *   manual, a <base>/web/ page). Plain HTML pages, like those of <base>/web/.
 * - Standby: a device that has answered nothing for its standby seconds (counted from the first
 *   request that reaches it) sleeps. It then answers no search, and holds each HTTP request
 *   unanswered until the phone gives up.
 * - Wake-on-LAN, over UDP to the stand-in's Wake-on-LAN address: a magic packet (six 0xFF bytes,
 *   then a MAC address sixteen times) wakes the device whose wolMac it carries.
 * - RDIS, over TCP to the port a device gives as <rdisPort> in its description (${rdisPort} in
 *   the data file): UTF-8 lines, each ended by \n. A device with <rdisSessionControl>true takes
 *   first the line "SESSION <phone id>" and answers "OK" to a registered phone, else "REFUSED"
 *   and closes; a device without takes events at once. Then each line is one event, printed:
 *     KEY <code>              a press (down and up) of an Android key code or a device code
 *     KEY <code> DOWN|UP      one action of a key that is held (a game pad's steering and
 *                             buttons send the key codes assigned to them this way)
 *     JOYSTICK <x> <y>        a game pad's analog stick: each from -1.00 to 1.00, y growing
 *                             downward; 0.00 0.00 when it is let go
 *     MOUSE <type> <arg> <x>,<y> [<x>,<y> ...]   type 0 button down, 1 button up, 2 a move by
 *                             the points' deltas (decimal numbers)
 *     ASCII <code>            one typed character, by its ASCII code
 *     TEXT <text>             a whole text, URL-encoded UTF-8
 *   The device answers nothing to events; the phone closes the connection when it leaves. The
 *   presses KEY 3, 4, 66 (or 23) and 26 act as the keys Home, Return, Confirm and Power by name;
 *   KEY 1000020 (search) opens the text field at once. While the field is open, ASCII adds the
 *   character, KEY 67 takes the last one away and TEXT puts the whole text in and submits it.
 * The attributes of a <device> in the data file are the stand-in's own: maxClients, clients (phones
 * registered from the start, comma-separated), refuses="true", standby (seconds), icon (#RRGGBB),
 * volume (its volume at the start), party (its party state at the start; nr by default).
 * The registrations can be kept in a file (keepRegistrations): one line "<device id> <phone id>"
 * each; deleting a line revokes that phone's registration, from its next request on.
 */
package com.draratro.seconddisplay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A loopback server that stands in for the devices on the home network.
 */
public class DeviceStandIn {

    private static final String LOG_PREFIX = "[device stand-in] ";
    private static final Pattern DEVICE = Pattern.compile(
            "<device id=\"(\\w+)\"([^>]*)>.*?</device>", Pattern.DOTALL);
    private static final Pattern UUID = Pattern.compile("<uuid>([^<]+)</uuid>");
    private static final Pattern SOURCE = Pattern.compile(
            "<source device=\"(\\w+)\" name=\"(\\w+)\" title=\"([^\"]*)\" />");
    private static final Pattern DEVICE_DOCUMENT = Pattern.compile(
            "<(contentInformation|webServiceList|historyList|bookmarkList) device=\"(\\w+)\">"
            + ".*?</\\1>", Pattern.DOTALL);
    private static final Pattern CONTENT_BY_URL = Pattern.compile(
            "<contentInformation device=\"(\\w+)\" url=\"([^\"]+)\">.*?</contentInformation>",
            Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final Pattern WOL_MAC = Pattern.compile("<wolMac>([^<]+)</wolMac>");
    private static final Pattern COMMAND = Pattern.compile("<command name=\"(\\w+)\"");
    private static final Pattern BROWSER = Pattern.compile(
            "<browser device=\"(\\w+)\" url=\"([^\"]*)\" title=\"([^\"]*)\" />");
    /** Direct registration waits this long for the device's user to accept. */
    private static final long DIRECT_ACCEPT_MILLIS = 1500;
    /** A sleeping device holds a request this long, past the phone's timeout. */
    private static final long ASLEEP_HOLD_MILLIS = 8000;

    private final Map<String, String> mDescriptions = new LinkedHashMap<>();
    private final Map<String, String> mUuids = new LinkedHashMap<>();
    /** The phones registered with each device, by device id. */
    private final Map<String, Set<String>> mRegistrations = new LinkedHashMap<>();
    /** Each device's sources as {name, title}, its current one, and whether it is on. */
    private final Map<String, List<String[]>> mSources = new HashMap<>();
    private final Map<String, Integer> mCurrentSource = new HashMap<>();
    private final Set<String> mOff = new HashSet<>();
    private final Set<String> mEjected = new HashSet<>();
    /**
     * The disc's content information, the web-service lists and the disc histories, by
     * "element/device"; the contents of the disc histories by "url/device/url".
     */
    private final Map<String, String> mDocuments = new HashMap<>();
    /** The stand-in's attributes of each device (see the data file). */
    private final Map<String, Map<String, String>> mOptions = new HashMap<>();
    /** Each device's volume, channel and zoom, by device id; the muted ones. */
    private final Map<String, Integer> mVolume = new HashMap<>();
    private final Map<String, Integer> mChannel = new HashMap<>();
    private final Map<String, Integer> mZoom = new HashMap<>();
    private final Set<String> mMuted = new HashSet<>();
    /** Each device's party state: "nr" (it can't hold one), "ready" or "host" (it holds one). */
    private final Map<String, String> mParty = new HashMap<>();
    /** What each device has open over its picture, "menu" or "field", by device id; its text. */
    private final Map<String, String> mOpen = new HashMap<>();
    private final Map<String, String> mText = new HashMap<>();
    /** The keys by name, texts and RDIS events each device got, in order, by device id. */
    private final Map<String, List<String>> mReceived = new HashMap<>();
    /** The RDIS servers of the devices that have an RDIS port. */
    private final List<ServerSocket> mRdisServers = new ArrayList<>();
    /** The page each device's browser shows, as {url, title, favicon type, favicon Base64}. */
    private final Map<String, String[]> mBrowserPages = new HashMap<>();
    /** When each device last answered, for its standby. */
    private final Map<String, Long> mLastActive = new HashMap<>();
    private final HttpServer mHttpServer;
    private final ExecutorService mHttpThreads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "device-stand-in-http");
        thread.setDaemon(true);
        return thread;
    });
    private final DatagramSocket mSearchSocket;
    private final DatagramSocket mWolSocket;
    private Path mRegistrationsFile;
    /** When the registrations file was last read or written, to read it again once it changes. */
    private long mRegistrationsRead;
    private volatile boolean mRunning = true;

    /**
     * Starts the stand-in on 127.0.0.1, on ephemeral ports when the given ports are 0.
     */
    public DeviceStandIn(int searchPort, int httpPort) throws IOException {
        loadDevices();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mHttpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        mHttpServer.createContext("/", this::handleHttp);
        mHttpServer.setExecutor(mHttpThreads);
        mHttpServer.start();
        mSearchSocket = new DatagramSocket(new InetSocketAddress(loopback, searchPort));
        Thread searchThread = new Thread(this::serveSearch, "device-stand-in-search");
        searchThread.setDaemon(true);
        searchThread.start();
        mWolSocket = new DatagramSocket(new InetSocketAddress(loopback, 0));
        Thread wolThread = new Thread(this::serveWakeOnLan, "device-stand-in-wol");
        wolThread.setDaemon(true);
        wolThread.start();
        log("listening: search udp " + getSearchAddress() + ", http " + getHttpPort()
                + ", wake-on-lan udp " + getWolAddress());
    }

    /** The address the app's Wake-on-LAN setting points at, as host:port. */
    public String getWolAddress() {
        return "127.0.0.1:" + mWolSocket.getLocalPort();
    }

    /**
     * Reads the registrations from file when it exists, and writes them to it on each change.
     */
    public void keepRegistrations(Path file) throws IOException {
        synchronized (mRegistrations) {
            mRegistrationsFile = file;
            if (Files.exists(file)) {
                mRegistrationsRead = Files.getLastModifiedTime(file).toMillis();
                for (Set<String> clients : mRegistrations.values()) {
                    clients.clear();
                }
                for (String line : Files.readAllLines(file)) {
                    String[] words = line.trim().split("\\s+");
                    if (words.length == 2 && mRegistrations.containsKey(words[0])) {
                        mRegistrations.get(words[0]).add(words[1]);
                    }
                }
            }
        }
    }

    /** Whether the phone is registered with the device, as the registrations file now says. */
    private boolean isRegistered(String id, String client) throws IOException {
        synchronized (mRegistrations) {
            if (mRegistrationsFile != null && Files.exists(mRegistrationsFile)
                    && Files.getLastModifiedTime(mRegistrationsFile).toMillis()
                            != mRegistrationsRead) {
                keepRegistrations(mRegistrationsFile);
            }
            return mRegistrations.get(id).contains(client);
        }
    }

    /** Puts the device to sleep at once, as its standby would. */
    public void standBy(String id) {
        synchronized (mLastActive) {
            mLastActive.put(id, 0L);
        }
    }

    /** The address the app's discovery setting points at, as host:port. */
    public String getSearchAddress() {
        return "127.0.0.1:" + mSearchSocket.getLocalPort();
    }

    public int getHttpPort() {
        return mHttpServer.getAddress().getPort();
    }

    public void stop() {
        mRunning = false;
        mSearchSocket.close();
        mWolSocket.close();
        mHttpServer.stop(0);
        mHttpThreads.shutdownNow();
        for (ServerSocket server : mRdisServers) {
            try {
                server.close();
            } catch (IOException e) {
                log("rdis close failed: " + e);
            }
        }
    }

    /** The keys by name, the texts submitted and the RDIS events that the device got, in order. */
    public List<String> received(String id) {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived.get(id));
        }
    }

    private void loadDevices() throws IOException {
        String data;
        try (InputStream in = DeviceStandIn.class.getResourceAsStream("/standin/devices.xml")) {
            data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher matcher = DEVICE.matcher(data);
        while (matcher.find()) {
            String id = matcher.group(1);
            String element = matcher.group().replaceFirst("<device [^>]*>", "<device>");
            Matcher uuid = UUID.matcher(element);
            uuid.find();
            mDescriptions.put(id, element);
            mUuids.put(id, uuid.group(1));
            Map<String, String> options = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(matcher.group(2));
            while (attribute.find()) {
                options.put(attribute.group(1), attribute.group(2));
            }
            mOptions.put(id, options);
            Set<String> clients = new HashSet<>();
            if (options.containsKey("clients")) {
                clients.addAll(Arrays.asList(options.get("clients").split(",")));
            }
            mRegistrations.put(id, clients);
            mSources.put(id, new ArrayList<>());
            mCurrentSource.put(id, 0);
            mVolume.put(id, Integer.parseInt(options.getOrDefault("volume", "20")));
            mChannel.put(id, 1);
            mParty.put(id, options.getOrDefault("party", "nr"));
            mZoom.put(id, 0);
            mText.put(id, "");
            mReceived.put(id, new ArrayList<>());
            if (element.contains("${rdisPort}")) {
                ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
                mRdisServers.add(server);
                mDescriptions.put(id, element.replace("${rdisPort}",
                        String.valueOf(server.getLocalPort())));
                Thread rdisThread = new Thread(() -> serveRdis(id, server), "device-stand-in-rdis");
                rdisThread.setDaemon(true);
                rdisThread.start();
            }
        }
        Matcher source = SOURCE.matcher(data);
        while (source.find()) {
            mSources.get(source.group(1)).add(new String[] {source.group(2), source.group(3)});
        }
        Matcher browser = BROWSER.matcher(data);
        while (browser.find()) {
            mBrowserPages.put(browser.group(1), new String[] {browser.group(2), browser.group(3),
                    "image/png", Base64.getEncoder().encodeToString(favicon(browser.group(1)))});
        }
        Matcher document = DEVICE_DOCUMENT.matcher(data);
        while (document.find()) {
            mDocuments.put(document.group(1) + "/" + document.group(2), document.group());
        }
        Matcher content = CONTENT_BY_URL.matcher(data);
        while (content.find()) {
            mDocuments.put("url/" + content.group(1) + "/" + content.group(2), content.group());
        }
    }

    /**
     * Whether the device sleeps: its standby has passed since it last answered. Its standby
     * starts with the first request that reaches it, however long the phone takes to start.
     */
    private boolean isAsleep(String id) {
        String standby = mOptions.get(id).get("standby");
        synchronized (mLastActive) {
            Long lastActive = mLastActive.get(id);
            return standby != null && lastActive != null
                    && System.currentTimeMillis() - lastActive > Long.parseLong(standby) * 1000;
        }
    }

    /** The device answers: its standby starts again. */
    private void touch(String id) {
        synchronized (mLastActive) {
            mLastActive.put(id, System.currentTimeMillis());
        }
    }

    private void saveRegistrations() throws IOException {
        if (mRegistrationsFile != null) {
            List<String> lines = new ArrayList<>();
            for (Map.Entry<String, Set<String>> device : mRegistrations.entrySet()) {
                for (String client : device.getValue()) {
                    lines.add(device.getKey() + " " + client);
                }
            }
            Files.write(mRegistrationsFile, lines);
            mRegistrationsRead = Files.getLastModifiedTime(mRegistrationsFile).toMillis();
        }
    }

    private void serveWakeOnLan() {
        byte[] buffer = new byte[512];
        while (mRunning) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mWolSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            StringBuilder mac = new StringBuilder();
            for (int i = 6; i < 12 && i < packet.getLength(); i++) {
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02x", buffer[i]));
            }
            log("WAKE-ON-LAN from " + packet.getSocketAddress() + " for " + mac);
            for (String id : mDescriptions.keySet()) {
                Matcher wolMac = WOL_MAC.matcher(mDescriptions.get(id));
                if (wolMac.find() && wolMac.group(1).equalsIgnoreCase(mac.toString())) {
                    log(id + " wakes up");
                    touch(id);
                }
            }
        }
    }

    private String base(String id) {
        return "http://127.0.0.1:" + getHttpPort() + "/" + id;
    }

    private void serveSearch() {
        byte[] buffer = new byte[2048];
        while (mRunning) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mSearchSocket.receive(packet);
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                log("search receive failed: " + e);
                continue;
            }
            String request = new String(packet.getData(), 0, packet.getLength(),
                    StandardCharsets.UTF_8);
            log("SEARCH from " + packet.getSocketAddress() + ": "
                    + request.trim().replace("\r\n", " | "));
            if (!request.startsWith("M-SEARCH")) {
                continue;
            }
            String target = header(request, "ST");
            for (String id : mDescriptions.keySet()) {
                if (isAsleep(id)) {
                    continue;
                }
                touch(id);
                String answer = "HTTP/1.1 200 OK\r\n"
                        + "ST: " + target + "\r\n"
                        + "USN: " + mUuids.get(id) + "\r\n"
                        + "LOCATION: " + base(id) + "/dd.xml\r\n\r\n";
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                try {
                    mSearchSocket.send(new DatagramPacket(bytes, bytes.length,
                            packet.getSocketAddress()));
                } catch (IOException e) {
                    log("search answer failed: " + e);
                }
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    private void handleHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String[] parts = path.split("/");
        String id = parts.length > 1 ? parts[1] : "";
        String resource = parts.length > 2 ? parts[2] : "";
        if (mDescriptions.containsKey(id) && isAsleep(id)) {
            log(id + " is asleep: no answer");
            try {
                Thread.sleep(ASLEEP_HOLD_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
            return;
        }
        if (mDescriptions.containsKey(id)) {
            touch(id);
        }
        if (!mDescriptions.containsKey(id)) {
            send(exchange, 404, "text/plain", "no such device".getBytes(StandardCharsets.UTF_8));
        } else if ("dd.xml".equals(resource)) {
            String description = mDescriptions.get(id).replace("${base}", base(id));
            send(exchange, 200, "text/xml", description.getBytes(StandardCharsets.UTF_8));
        } else if ("icon.png".equals(resource)) {
            send(exchange, 200, "image/png",
                    icon(Color.decode(mOptions.get(id).getOrDefault("icon", "#FF8000"))));
        } else if ("cover.png".equals(resource)) {
            send(exchange, 200, "image/png", icon(Color.MAGENTA));
        } else if ("service-icon.png".equals(resource)) {
            send(exchange, 200, "image/png", icon(Color.GREEN));
        } else if ("style.xml".equals(resource)) {
            send(exchange, 200, "text/xml", ("<settingStyle><item type=\"BACK\"/>"
                    + "<item type=\"FORWARD\"/><item type=\"RELOAD\"/><item type=\"LINK\" "
                    + "title=\"Top\" value=\"" + base(id) + "/web/videos\"/><item type=\"LINK\" "
                    + "title=\"Popular\" value=\"" + base(id) + "/web/popular\"/></settingStyle>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if ("register".equals(resource)) {
            register(exchange, id, parameter(exchange, "clientId"));
        } else if ("web".equals(resource)) {
            String page = parts.length > 3 ? parts[3] : "";
            if ("favicon.png".equals(page)) {
                send(exchange, 200, "image/png", favicon(id));
            } else {
                String title = "Stand-in " + page.substring(0, Math.min(1, page.length()))
                        .toUpperCase() + page.substring(Math.min(1, page.length()));
                page(exchange, id, title, "<p><a href=\"news\">News</a> <a href=\"sports\">"
                        + "Sports</a> <a href=\"weather\">Weather</a></p>");
            }
        } else if ("biv".equals(resource) && parts.length > 3
                && parts[3].matches("apps|search")) {
            page(exchange, id, "apps".equals(parts[3]) ? "Stand-in Internet Video"
                    : "Stand-in search: " + escape(parameter(exchange, "keyword")),
                    "<p><a href=\"../web/videos\">Videos</a> <a href=\"../web/music\">Music</a></p>");
        } else if (resource.matches("getContentUrl|sendContentUrl")) {
            browser(exchange, id, resource);
        } else if ("connect".equals(resource)) {
            boolean registered = isRegistered(id, parameter(exchange, "clientId"));
            send(exchange, registered ? 200 : 403, "text/plain",
                    (registered ? "connected" : "not registered").getBytes(StandardCharsets.UTF_8));
        } else if (resource.matches("getText|sendText")) {
            boolean registered = isRegistered(id, parameter(exchange, "clientId"));
            String text = registered ? text(id, "sendText".equals(resource)
                    ? parameter(exchange, "text") : null) : null;
            int status = !registered ? 403 : text == null ? 503 : 200;
            send(exchange, status, "text/plain",
                    (status == 200 ? text : "status " + status).getBytes(StandardCharsets.UTF_8));
        } else if (resource.matches("getStatus|getContentInformation|getWebServiceList"
                + "|getHistoryList|getBookmarkList|sendKey")) {
            boolean registered = isRegistered(id, parameter(exchange, "clientId"));
            String answer = registered ? answer(id, resource, parameter(exchange, "name"),
                    parameter(exchange, "url"), parameter(exchange, "source")) : null;
            int status = !registered ? 403 : answer == null ? 404 : answer.isEmpty() ? 400 : 200;
            send(exchange, status, status == 200 ? "text/xml" : "text/plain",
                    (status == 200 ? answer : "status " + status).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer of a registered phone's request: null for 404, "" for a refused key (400).
     * contentUrl and contentSource are those of a getContentInformation, "" when not given.
     */
    private synchronized String answer(String id, String request, String keyName,
            String contentUrl, String contentSource) {
        String[] source = mSources.get(id).get(mCurrentSource.get(id));
        boolean disc = "BD".equals(source[0]);
        String title = disc && mEjected.contains(id) ? "" : source[1];
        String base = base(id);
        String discContent = mOff.contains(id) || mEjected.contains(id) ? null
                : mDocuments.get("contentInformation/" + id);
        switch (request) {
            case "getStatus":
                return mOff.contains(id) ? "<statusList/>" : "<statusList><status "
                        + "name=\"viewingStatus\" source=\"" + source[0] + "\" title=\"" + title
                        + "\" zone2Source=\"\"/><status name=\"party\" value=\"" + mParty.get(id)
                        + "\"/>"
                        + ("Net".equals(source[0]) ? "<status name=\"webBrowse\" value=\"on\"/>" : "")
                        + ("menu".equals(mOpen.get(id)) ? "<status name=\"browse\" value=\"on\" "
                                + "position=\"fiveWayKey\"/>" : "")
                        + ("field".equals(mOpen.get(id))
                                ? "<status name=\"textInput\" value=\"on\"/>" : "")
                        + ("Net".equals(source[0]) && !mOpen.containsKey(id)
                                ? "<status name=\"cursorDisplay\" value=\"on\"/>" : "")
                        + "</statusList>";
            case "getContentInformation":
                if (!contentUrl.isEmpty() || !contentSource.isEmpty()) {
                    String content = mOff.contains(id) ? null : !contentUrl.isEmpty()
                            ? mDocuments.get("url/" + id + "/" + contentUrl)
                            : "disc".equals(contentSource) ? discContent : null;
                    return content == null ? null : content.replace("${base}", base);
                } else if (mOff.contains(id) || title.isEmpty()) {
                    return null;
                } else if (disc) {
                    String content = mDocuments.get("contentInformation/" + id);
                    return content == null ? null : content.replace("${base}", base);
                }
                return "Broadcast".equals(source[0]) ? "<contentInformation><title>" + title
                        + "</title><category>Broadcast</category></contentInformation>" : null;
            case "getWebServiceList":
            case "getBookmarkList":
                String list = mDocuments.get(("getBookmarkList".equals(request) ? "bookmarkList/"
                        : "webServiceList/") + id);
                return list == null ? null : list.replace("${base}", base);
            case "getHistoryList":
                String history = mDocuments.get("historyList/" + id);
                return history == null ? null : history.replaceFirst(">", "><insertedDisc>"
                        + Matcher.quoteReplacement(discContent == null ? "" : discContent)
                        + "</insertedDisc>").replace("${base}", base);
            default:
                Set<String> commands = new HashSet<>();
                Matcher command = COMMAND.matcher(mDescriptions.get(id));
                while (command.find()) {
                    commands.add(command.group(1));
                }
                if (!commands.contains(keyName)) {
                    log("key " + keyName + " on " + id + ": not a command of the device");
                    return "";
                }
                record(id, "key " + keyName);
                log("key " + keyName + " on " + id + pressKey(id, keyName));
                return "ok";
        }
    }

    /** Acts on the device's state for a key it knows; returns what changed, for the print. */
    private String pressKey(String id, String keyName) {
        switch (keyName) {
            case "Power":
                if (!mOff.remove(id)) {
                    mOff.add(id);
                }
                return mOff.contains(id) ? ": off" : ": on";
            case "PowerOff":
                mOff.add(id);
                return ": off";
            case "Input":
                mCurrentSource.put(id, (mCurrentSource.get(id) + 1) % mSources.get(id).size());
                return ": source " + mSources.get(id).get(mCurrentSource.get(id))[0];
            case "Eject":
                if (!mEjected.remove(id)) {
                    mEjected.add(id);
                }
                return mEjected.contains(id) ? ": disc out" : ": disc in";
            case "VolumeUp":
            case "VolumeDown":
                mVolume.put(id, Math.max(0, Math.min(100,
                        mVolume.get(id) + ("VolumeUp".equals(keyName) ? 1 : -1))));
                mMuted.remove(id);
                return ": volume " + mVolume.get(id);
            case "Mute":
                if (!mMuted.remove(id)) {
                    mMuted.add(id);
                }
                return mMuted.contains(id) ? ": muted" : ": volume " + mVolume.get(id);
            case "ChannelUp":
            case "ChannelDown":
                mChannel.put(id, Math.max(1, mChannel.get(id) + ("ChannelUp".equals(keyName) ? 1 : -1)));
                return ": channel " + mChannel.get(id);
            case "PartyOn":
            case "PartyOff":
                if (!"nr".equals(mParty.get(id))) {
                    mParty.put(id, "PartyOn".equals(keyName) ? "host" : "ready");
                }
                return ": party " + mParty.get(id);
            case "ZoomIn":
            case "ZoomOut":
                mZoom.put(id, mZoom.get(id) + ("ZoomIn".equals(keyName) ? 1 : -1));
                return ": zoom " + mZoom.get(id);
            case "Home":
                mOpen.put(id, "menu");
                return ": home menu";
            case "Confirm":
                if ("field".equals(mOpen.get(id))) {
                    return text(id, mText.get(id));
                } else if ("menu".equals(mOpen.get(id))) {
                    mOpen.put(id, "field");
                    return ": text field \"" + mText.get(id) + "\"";
                }
                return "";
            case "Return":
                return mOpen.remove(id) != null ? ": closed" : "";
            default:
                return "";
        }
    }

    /**
     * The text in the device's text field, which a text sent puts in and submits; null while the
     * field is closed.
     */
    private synchronized String text(String id, String sent) {
        if (!"field".equals(mOpen.get(id))) {
            log("text on " + id + ": no text field open");
            return null;
        } else if (sent != null) {
            mText.put(id, sent);
            mOpen.remove(id);
            record(id, "text " + sent);
            log("text on " + id + ": \"" + sent + "\" submitted");
            return ": \"" + sent + "\" submitted";
        }
        return mText.get(id);
    }

    /** Acts on the device's state for an RDIS event; returns what changed, for the print. */
    private synchronized String rdisEvent(String id, String line) {
        String[] words = line.split(" ", 2);
        String field = mText.get(id);
        boolean open = "field".equals(mOpen.get(id));
        if (line.matches("KEY (3|4|23|26|66)")) {
            return pressKey(id, Map.of("3", "Home", "4", "Return", "23", "Confirm", "26", "Power",
                    "66", "Confirm").get(words[1]));
        } else if (line.equals("KEY 1000020")) {
            mOpen.put(id, "field");
            return ": text field \"" + field + "\"";
        } else if (open && line.equals("KEY 67") && !field.isEmpty()) {
            mText.put(id, field.substring(0, field.length() - 1));
        } else if (open && words[0].equals("ASCII")) {
            mText.put(id, field + (char) Integer.parseInt(words[1]));
        } else if (open && words[0].equals("TEXT")) {
            text(id, URLDecoder.decode(words[1], StandardCharsets.UTF_8));
            return ": submitted";
        } else {
            return "";
        }
        return ": text \"" + mText.get(id) + "\"";
    }

    private void record(String id, String event) {
        synchronized (mReceived) {
            mReceived.get(id).add(event);
        }
    }

    /** Takes the RDIS connections of a device, one thread each. */
    private void serveRdis(String id, ServerSocket server) {
        while (mRunning) {
            Socket socket;
            try {
                socket = server.accept();
            } catch (IOException e) {
                return;
            }
            Thread connection = new Thread(() -> serveRdisConnection(id, socket),
                    "device-stand-in-rdis-connection");
            connection.setDaemon(true);
            connection.start();
        }
    }

    private void serveRdisConnection(String id, Socket socket) {
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(),
                        StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            log("rdis " + id + ": connected from " + s.getRemoteSocketAddress());
            if (mDescriptions.get(id).contains("<rdisSessionControl>true")) {
                String line = in.readLine();
                String phone = line != null && line.startsWith("SESSION ") ? line.substring(8) : "";
                boolean registered;
                synchronized (mRegistrations) {
                    registered = mRegistrations.get(id).contains(phone);
                }
                log("rdis " + id + ": session of " + phone + ": " + (registered ? "OK" : "REFUSED"));
                out.write(registered ? "OK\n" : "REFUSED\n");
                out.flush();
                if (!registered) {
                    return;
                }
            }
            for (String line; (line = in.readLine()) != null;) {
                touch(id);
                record(id, line);
                log("rdis " + id + ": " + line + rdisEvent(id, line));
            }
            log("rdis " + id + ": closed");
        } catch (IOException e) {
            log("rdis " + id + ": " + e);
        }
    }

    /** getContentUrl and sendContentUrl: the page of the device's browser. */
    private void browser(HttpExchange exchange, String id, String request) throws IOException {
        int status = 200;
        String answer = "ok";
        synchronized (this) {
            if (!isRegistered(id, parameter(exchange, "clientId"))) {
                status = 403;
            } else if (mOff.contains(id)) {
                status = 503;
            } else if ("sendContentUrl".equals(request)) {
                String url = parameter(exchange, "url");
                if (url.isEmpty()) {
                    status = 400;
                } else {
                    mBrowserPages.put(id, new String[] {url, parameter(exchange, "title"),
                            parameter(exchange, "faviconType"), parameter(exchange, "favicon")});
                    log(id + "'s browser opens " + url);
                }
            } else if (!mBrowserPages.containsKey(id)) {
                status = 503;
            } else {
                String[] page = mBrowserPages.get(id);
                answer = "<contentUrl><url>" + escape(page[0].replace("${base}", base(id))) + "</url><title>" + escape(page[1])
                        + "</title>" + (page[3].isEmpty() ? "" : "<favicon type=\""
                        + escape(page[2]) + "\">" + page[3] + "</favicon>") + "</contentUrl>";
            }
        }
        String[] refusals = {"not registered", "browser not open", "no url"};
        send(exchange, status, status == 200 ? "text/xml" : "text/plain", (status == 200 ? answer
                : refusals[status == 403 ? 0 : status == 503 ? 1 : 2])
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A plain HTML page of the device, with the device's favicon. */
    private static void page(HttpExchange exchange, String id, String title, String links)
            throws IOException {
        send(exchange, 200, "text/html", ("<html><head><title>" + title + "</title>"
                + "<link rel=\"icon\" href=\"/" + id + "/web/favicon.png\"></head><body><h1>"
                + title + "</h1><p>A page of the stand-in " + id + ".</p>" + links
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** A web page's small icon, in the device's icon colour. */
    private byte[] favicon(String id) throws IOException {
        return image(Color.decode(mOptions.get(id).getOrDefault("icon", "#FF8000")), 16);
    }

    private void register(HttpExchange exchange, String id, String client) throws IOException {
        Map<String, String> options = mOptions.get(id);
        Set<String> clients = mRegistrations.get(id);
        int status = 200;
        synchronized (mRegistrations) {
            if (!clients.contains(client) && options.containsKey("maxClients")
                    && clients.size() >= Integer.parseInt(options.get("maxClients"))) {
                status = 406;
            }
        }
        if (status == 200 && mDescriptions.get(id).contains("<registerMode>2</registerMode>")) {
            try {
                Thread.sleep(DIRECT_ACCEPT_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (status == 200 && "true".equals(options.get("refuses"))) {
            status = 403;
        }
        if (status == 200) {
            synchronized (mRegistrations) {
                clients.add(client);
                saveRegistrations();
            }
        }
        String[] answers = {"registered", "refused by the device's user", "full"};
        log("register " + client + " on " + id + ": " + status);
        send(exchange, status, "text/plain", answers[status == 200 ? 0 : status == 403 ? 1 : 2]
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static byte[] icon(Color color) throws IOException {
        return image(color, 120);
    }

    private static byte[] image(Color color, int size) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(String message) {
        System.out.println(LOG_PREFIX + message);
    }
}
