/*
 * Talks to the devices on the local network. A UDP search finds them, each device's description
 * location serves as the base for plain HTTP GET requests, and registered devices persist as JSON
 * in SharedPreferences. Most requests go through RequestThreads: a worker does the network work
 * and returns a Runnable that updates shared state and calls the caller's notify on the UI thread,
 * unless the request was cancelled first. Connect calls set mCurrentDevice, which later requests
 * read when they are called. Keys use one ordered executor, status uses a polling thread, and the
 * demo device answers from app resources and fields with no network.
 */
package com.draratro.seconddisplay.common.unr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Xml;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;
import com.draratro.seconddisplay.common.network.NetworkInterfaceManager;
import com.draratro.seconddisplay.common.unr.RequestThreads.RequestWork;

/**
 * Client of the UNR devices on the LAN: registration, connection, keys, text, content
 * information, and the store of the registered devices.
 */
public class UnrClient {

    /**
     * The lists of the disc history.
     */
    public enum HistoryType {
        InsertDisc,
        Video,
        Music,
        NoHistory
    }

    /**
     * How a key is sent.
     */
    public enum Control {
        HIT
    }

    /**
     * Receives the result of connecting to a device.
     */
    public interface ConnectDeviceNotify {
        void onConnectDeviceNotify(boolean sameDevice, Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the result of registering with a device.
     */
    public interface ConnectNewDeviceNotify {
        void onConnectNewDeviceNotify(Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the result of sending a Wake-on-LAN packet.
     */
    public interface SendWolPacketNotify {
        void onFinishNotify(boolean isSuccess, Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the IP address of a device.
     */
    public interface GetIpAddressNotify {
        void onGetIpAddressNotify(String address);

        void onCancelNotify();
    }

    /**
     * Receives the information of a content; null on failure.
     */
    public interface GetContentInformationNotify {
        void onGetContentInformationNotify(ContentInfo info);

        void onCancelNotify();
    }

    /**
     * Receives the disc history of a device.
     */
    public interface GetDiscHistoryNotify {
        void onGetDiscHistoryNotify(DiscHistoryInfo info);

        void onCancelNotify();
    }

    /**
     * Receives the URL shown by the device's browser.
     */
    public interface GetContentUrlNotify {
        void onGetContentUrlNotify(ContentUrlInfo info, Response response);

        void onCancelNotify();
    }

    /**
     * Receives the result of opening a URL on the device.
     */
    public interface SendContentUrlNotify {
        void onSendContentUrlNotify(boolean isSuccess, Response response);

        void onCancelNotify();
    }

    /**
     * Receives the bookmarks of the device's browser.
     */
    public interface GetBookmarkListNotify {
        void onGetBookmarkListNotify(BookmarkList bookmarkList, Response response);

        void onCancelNotify();
    }

    /**
     * Receives the text of the device's current text field.
     */
    public interface GetTextNotify {
        void onGetTextNotify(String text, Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the result of sending a text to the device.
     */
    public interface SendTextNotify {
        void onSendTextNotify(Response.ResultCode resultCode);

        void onCancelNotify();
    }

    private static final String LOG_TAG = UnrClient.class.getSimpleName();

    /**
     * The setting (a Java system property) that points device discovery elsewhere, as host:port.
     */
    public static final String DISCOVERY_ADDRESS_PROPERTY = "seconddisplay.discovery";
    /**
     * The address the search request goes to, and the one its HOST header names, unless the
     * discovery property is set.
     */
    private static final String DEFAULT_DISCOVERY_ADDRESS = "239.255.255.250:1900";
    private static final String SEARCH_TARGET = "urn:draratro-com:service:unr:1";
    /** A search ends when no device has answered for this long. */
    private static final int SEARCH_QUIET_MILLIS = 1000;
    /**
     * Caps the packets read per search, so answers that keep arriving within the quiet time still
     * end the search after 100 receives. Ignored and duplicate answers count toward the cap too.
     */
    private static final int MAX_SEARCH_ANSWERS = 100;
    /**
     * Connect and read timeout of every HTTP request, so a silent device fails as NetworkError
     * after about 5 s per phase.
     */
    private static final int HTTP_TIMEOUT_MILLIS = 5000;
    /** How often the status monitor asks the current device for its status. */
    private static final int STATUS_POLL_MILLIS = 1000;
    /**
     * The setting (a Java system property) that points Wake-on-LAN packets elsewhere, as host:port.
     */
    public static final String WOL_ADDRESS_PROPERTY = "seconddisplay.wol";
    /**
     * Destination of the magic packet unless the Wake-on-LAN property is set.
     */
    private static final String DEFAULT_WOL_ADDRESS = "255.255.255.255:9";
    /** After a Wake-on-LAN packet the device is asked this often, this many times, if it is up. */
    private static final int WOL_POLL_MILLIS = 500;
    /**
     * 20 probes 500 ms apart give the device roughly 10 s, plus the probes' own HTTP time, to
     * answer.
     */
    private static final int WOL_POLLS = 20;

    /**
     * Never a key of mRecords: getDeviceRecord checks this uuid first, and getDeviceRecords
     * appends the demo record separately.
     */
    private static final String DEMO_UUID = "uuid:com.draratro.seconddisplay.unr.demo";
    /**
     * The demo device is a disc player: its remotes are a player's, of the remote models that
     * RemoteTypeConfig offers for it (its function list ignores the type).
     */
    private static final String DEMO_REMOTE_TYPE = "BDPlayer2012";
    /**
     * This file holds the phone's id and name. Device records live in their own file, one JSON
     * string per uuid key, so getAll() on that file returns only records.
     */
    private static final String PREFERENCES_NAME = "unr_client";
    private static final String RECORDS_PREFERENCES_NAME = "unr_devices";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_NAME = "name";

    private final SharedPreferences mPreferences;
    private final SharedPreferences mRecordPreferences;
    private final PreferencesStorage mPreferencesStorage;
    private final NetworkInterfaceManager mNetworkInterfaceManager;
    /**
     * Posts key results and polled statuses to the UI thread; the RequestThreads requests use
     * their own handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Sends the keys one after another, in the order they were pressed. */
    private final ExecutorService mKeySender = RequestThreads.newOrderedThread("unr-key");
    /** The demo device's canned replies ship as resources. */
    private final Resources mResources;
    /**
     * Volatile because the monitor thread rereads it on every loop to learn whether it is still
     * the running monitor.
     */
    private volatile Thread mStatusMonitor;
    /** The registered devices by uuid, in registration order. */
    private final Map<String, DeviceRecord> mRecords = new LinkedHashMap<String, DeviceRecord>();
    /**
     * Never put in mRecords, so saveDeviceRecord never writes it and deleteDevice returns false
     * for it.
     */
    private final DeviceRecord mDemoRecord = new DeviceRecord();
    /** The demo device's text field. */
    private volatile String mDemoText = "";
    /**
     * Guards mSearchSocket, so a new search and cancelSearchDevices running on other threads agree
     * on which socket belongs to the running search.
     */
    private final Object mSearchLock = new Object();
    private DatagramSocket mSearchSocket;
    /**
     * Volatile because worker threads read it. Each request copies it once when called, so
     * switching devices later doesn't redirect a request already started.
     */
    private volatile DeviceRecord mCurrentDevice;
    /** The requests that hand their caller an id for cancelThread. */
    private final RequestThreads mRequests = new RequestThreads();
    /** The registration or connection in flight, which cancelConnectDevice ends. */
    private int mRegisterRequestId = -1;

    /** The result of the last content information or disc history request (getLastResponse). */
    private volatile Response mLastResponse;

    private UnrDeviceListener mUnrDeviceListener;
    private UnrNotify mUnrNotify;
    private SendKeyNotify mSendKeyNotify;
    /** The page the demo device's browser shows: the last one thrown to it. */
    private volatile ContentUrlInfo mDemoContentUrl;

    public UnrClient(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mRecordPreferences = context.getSharedPreferences(RECORDS_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        mResources = context.getResources();
        mPreferencesStorage = new PreferencesStorage(context);
        mNetworkInterfaceManager = new NetworkInterfaceManager(context);
        // Each stored value is a record's JSON, written by saveDeviceRecord under the record's
        // uuid. A record that fails to parse is logged and skipped, but it stays in the file.
        for (Object stored : mRecordPreferences.getAll().values()) {
            try {
                DeviceRecord record = DeviceRecord.fromJson(new JSONObject((String) stored));
                mRecords.put(record.getUuid(), record);
            } catch (JSONException e) {
                DevLog.w(LOG_TAG, "unreadable device record dropped: " + e);
            }
        }
        // A connected display that is registered is that same record, wherever it now answers.
        for (DeviceRecord record : mRecords.values()) {
            DeviceRecord display = record.getSubDevice();
            // Records are read one by one, so a parent's display starts out as a separate copy.
            // Swapping in the registered instance lets a search's takeDescription on the display
            // reach the parent too; a display that isn't registered keeps its own copy.
            if (display != null && mRecords.containsKey(display.getUuid())) {
                record.setSubDevice(mRecords.get(display.getUuid()));
            }
        }
        // The demo record is rebuilt on every construction and never persisted; its name is set
        // later through setDemoPlayerModelName.
        mDemoRecord.setUuid(DEMO_UUID);
        mDemoRecord.setDemoDevice(true);
        mDemoRecord.setRemoteType(DEMO_REMOTE_TYPE);
        loadDemoActions();
    }

    /**
     * Ends the client's work: the search, the status monitor and the requests in flight, whose
     * results are then dropped.
     */
    public void release() {
        // Each step only closes a socket, signals the monitor or empties the id map. Requests
        // already running finish their work but their results are dropped, and keys queued on the
        // key sender still go out.
        cancelSearchDevices();
        pauseDeviceStatusMonitor();
        mRequests.clear();
    }

    public void setUnrDeviceListener(UnrDeviceListener listener) {
        mUnrDeviceListener = listener;
    }

    /**
     * Returns this phone's id, made once and kept; the devices know the phone by it.
     */
    public synchronized String createDeviceId() {
        // Synchronized so that two first calls, for example from two request threads through
        // deviceRequest, can't each store a different new id.
        String id = mPreferences.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPreferences.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    /**
     * Returns the phone's name as the devices show it, or null while none is set.
     */
    public String getName() {
        return mPreferences.getString(KEY_NAME, null);
    }

    public void setName(String name) {
        mPreferences.edit().putString(KEY_NAME, name).commit();
    }

    public PreferencesStorage getPreferencesStorage() {
        return mPreferencesStorage;
    }

    public void setDemoPlayerModelName(String modelName) {
        mDemoRecord.setName(modelName);
    }

    /** The demo device supports what res/xml/demo_action_list names. */
    private void loadDemoActions() {
        // The list is a compiled app resource, so loading it never touches the network.
        XmlResourceParser parser = mResources.getXml(R.xml.demo_action_list);
        try {
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT;
                    event = parser.next()) {
                // Each action element's name attribute is added. On a parse error, the actions
                // read so far are kept.
                if (event == XmlResourceParser.START_TAG && "action".equals(parser.getName())) {
                    mDemoRecord.addSupportAction(parser.getAttributeValue(null, "name"));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            DevLog.e(LOG_TAG, "demo actions: " + e);
        } finally {
            // Closing releases the parser whether or not parsing failed.
            parser.close();
        }
    }

    /**
     * Searches the network for devices and hands each one found to notify, on the calling
     * thread. It blocks until no device has answered for a while, or until
     * cancelSearchDevices(); a new search cancels the running one.
     */
    public void searchDevices(SearchNotify notify) {
        DatagramSocket socket;
        try {
            // Under the lock, any running search's socket is closed, which makes its blocked
            // receive throw and end that search. The new socket is then published, so a concurrent
            // cancel finds it.
            synchronized (mSearchLock) {
                cancelSearchDevices();
                socket = new DatagramSocket();
                mSearchSocket = socket;
            }
        } catch (IOException e) {
            // When no socket can be opened, the search ends at once and notify is never called.
            DevLog.w(LOG_TAG, "search socket: " + e);
            return;
        }
        try {
            String address = System.getProperty(DISCOVERY_ADDRESS_PROPERTY,
                    DEFAULT_DISCOVERY_ADDRESS);
            // The request names the target address in HOST, so overriding the discovery property
            // changes both where the request goes and what it says.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + SEARCH_TARGET + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, socketAddress(address)));
            // The timeout applies to each receive, so the search ends 1000 ms after the last
            // packet of any kind, whether that packet was kept or ignored.
            socket.setSoTimeout(SEARCH_QUIET_MILLIS);
            // Answers are deduplicated by USN. Answers without a USN all share the same empty key,
            // so only the first of them is followed.
            Set<String> answered = new HashSet<String>();
            // One buffer is reused for every packet. A longer datagram is cut to 2048 bytes, so
            // headers past that point are lost.
            byte[] buffer = new byte[2048];
            for (int i = 0; i < MAX_SEARCH_ANSWERS; i++) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String answer = new String(packet.getData(), 0, packet.getLength(),
                        StandardCharsets.UTF_8);
                String location = header(answer, "LOCATION");
                if (location.length() == 0 || !answered.add(header(answer, "USN"))) {
                    continue;
                }
                // Reading the description is a blocking HTTP GET that can take up to the HTTP
                // timeouts. Answers arriving meanwhile wait in the socket, because the quiet timer
                // only runs during receive.
                DeviceRecord found = readDescription(location);
                if (found != null) {
                    // For a registered device the stored record is updated and saved, but notify
                    // still gets the freshly read record, not the registered instance.
                    DeviceRecord registered = mRecords.get(found.getUuid());
                    if (registered != null) {
                        // A device that has moved is reached where it answered from, its
                        // pages and RDIS port too.
                        registered.takeDescription(found);
                        saveDeviceRecord(registered);
                    }
                    notify.onNotify(found);
                }
            }
        } catch (IOException e) {
            // Also the way a cancel ends the search: the socket is closed under it.
            DevLog.d(LOG_TAG, "search ended: " + e);
        } finally {
            synchronized (mSearchLock) {
                // Only a socket that is still ours is cleared. A newer search may already have
                // replaced it, and clearing that one would leave it uncancellable.
                if (mSearchSocket == socket) {
                    mSearchSocket = null;
                }
            }
            // Closing a socket that a cancel already closed has no effect.
            socket.close();
        }
    }

    /**
     * Stops the running search; returns true when there was one.
     */
    public boolean cancelSearchDevices() {
        synchronized (mSearchLock) {
            if (mSearchSocket == null) {
                return false;
            }
            // Closing makes the searching thread's receive throw, which ends searchDevices through
            // its catch and finally.
            mSearchSocket.close();
            mSearchSocket = null;
            return true;
        }
    }

    /** "host:port" as a socket address. */
    private static InetSocketAddress socketAddress(String hostAndPort) {
        int colon = hostAndPort.lastIndexOf(':');
        return new InetSocketAddress(hostAndPort.substring(0, colon),
                Integer.parseInt(hostAndPort.substring(colon + 1)));
    }

    private static String header(String message, String name) {
        // Headers are matched case-insensitively on the part before the first colon, so "Location:
        // base/dd.xml" gives "base/dd.xml" and any colons in the value are kept. The first
        // matching line wins, and an absent header gives an empty string.
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "";
    }

    /** Reads a device's description; null when it can't be had. */
    private DeviceRecord readDescription(String location) {
        // Any failure, whether network or a malformed description, gives null. connect,
        // getIpAddress and sendWolPacket therefore use this as a liveness probe, where null means
        // the device didn't answer properly.
        try {
            return DeviceRecord.fromDescription(httpGet(location), location);
        } catch (IOException e) {
            DevLog.w(LOG_TAG, "description of " + location + ": " + e);
        } catch (XmlPullParserException | RuntimeException e) {
            DevLog.w(LOG_TAG, "bad description at " + location + ": " + e);
        }
        return null;
    }

    private static String httpGet(String url) throws IOException {
        // Every request is a GET; parameters travel only in the query string.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
        connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
        try {
            int status = connection.getResponseCode();
            // Any status other than 200 surfaces as HttpStatusException, so toResultCode can map
            // it.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream and, with a non-empty buffer, never returns
            // 0, so the > 0 test stops only at the end.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the device declares.
            return out.toString("UTF-8");
        } finally {
            // Disconnecting in finally releases the connection on both the error and the success
            // path.
            connection.disconnect();
        }
    }

    /** A device's answer other than 200 OK. */
    private static class HttpStatusException extends IOException {
        /**
         * Read by toResultCode and by sendKey, which treats status 400 specially.
         */
        private final int mStatus;

        HttpStatusException(int status) {
            super("HTTP " + status);
            mStatus = status;
        }
    }

    /** A request beside the device's description: base/<request>?clientId=...&... */
    private String deviceRequest(DeviceRecord record, String request, String... parameters)
            throws IOException {
        String location = record.getLocation();
        // The base is the description location up to and including its last slash. For example,
        // base/dd.xml with request sendKey and the pair name, Play gives
        // base/sendKey?clientId=<id>&name=Play.
        StringBuilder url = new StringBuilder(location.substring(0, location.lastIndexOf('/') + 1))
                .append(request).append("?clientId=")
                .append(URLEncoder.encode(createDeviceId(), "UTF-8"));
        // Parameters come as name, value pairs: values are URL-encoded, names are appended as
        // given, and an odd last name is dropped.
        for (int i = 0; i + 1 < parameters.length; i += 2) {
            url.append('&').append(parameters[i]).append('=')
                    .append(URLEncoder.encode(parameters[i + 1], "UTF-8"));
        }
        return httpGet(url.toString());
    }

    private static XmlPullParser parser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // The reply is already fully in memory, so parsing does no further I/O.
        parser.setInput(new StringReader(xml));
        return parser;
    }

    /** The result code of a failed request. */
    private static Response.ResultCode toResultCode(IOException e) {
        // Anything that isn't an HTTP status, such as a timeout or a refused connection, counts as
        // NetworkError. For example, 403 gives AccessError and 500 falls through to ServerError.
        if (!(e instanceof HttpStatusException)) {
            return Response.ResultCode.NetworkError;
        }
        switch (((HttpStatusException) e).mStatus) {
        case HttpURLConnection.HTTP_FORBIDDEN:
            return Response.ResultCode.AccessError;
        case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
            return Response.ResultCode.NotAcceptable;
        case HttpURLConnection.HTTP_NOT_FOUND:
            return Response.ResultCode.NotFound;
        case HttpURLConnection.HTTP_UNAVAILABLE:
            return Response.ResultCode.UnavailableError;
        default:
            return Response.ResultCode.ServerError;
        }
    }

    /**
     * Cancels the request with that id while it is in flight: its caller gets onCancelNotify on
     * the UI thread and no result. An id that has ended is ignored.
     */
    public void cancelThread(int threadId) {
        mRequests.cancelThread(threadId);
    }

    /** Asks the device to register this phone; the devices refuse phones that are not on Wi-Fi. */
    private Response.ResultCode register(DeviceRecord record) {
        // A failing select() is taken to mean the phone is not on Wi-Fi, so no request is made.
        if (!mNetworkInterfaceManager.select()) {
            return Response.ResultCode.WiFiError;
        }
        try {
            String name = getName();
            // An unset name is sent as an empty nickname rather than left out.
            deviceRequest(record, "register", "nickname", name == null ? "" : name);
            return Response.ResultCode.OK;
        } catch (IOException e) {
            return toResultCode(e);
        }
    }

    /** Stores a device that has registered this phone, and tells the listener. */
    private void addDevice(DeviceRecord record) {
        synchronized (mRecords) {
            // Replaces any record with the same uuid, so re-registering keeps one entry, in its
            // original position in the LinkedHashMap.
            mRecords.put(record.getUuid(), record);
        }
        saveDeviceRecord(record);
        // Runs on the UI thread, from the request's result Runnable.
        if (mUnrDeviceListener != null) {
            mUnrDeviceListener.onRegisterDevice(this, record);
        }
    }

    /**
     * Registers this phone with the device; on OK the device is stored, current and connected.
     * cancelConnectDevice() ends it.
     */
    public void connectNewDevice(final DeviceRecord record, final ConnectNewDeviceNotify notify) {
        // Storing the device and switching to it happen in the UI-thread Runnable. A cancel that
        // wins therefore leaves the phone registered on the device but not stored here.
        mRegisterRequestId = mRequests.startRequest("unr-register", new RequestWork() {
            public Runnable run(int requestId) {
                final Response.ResultCode code = register(record);
                return new Runnable() {
                    public void run() {
                        if (code == Response.ResultCode.OK) {
                            addDevice(record);
                            setCurrentDevice(record);
                        }
                        notify.onConnectNewDeviceNotify(code);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Asks the device to connect this phone: it has to answer its description, then accept the
     * phone as registered. A demo device connects with no network.
     */
    private Response.ResultCode connect(DeviceRecord record) {
        if (record.isDemoDevice()) {
            return Response.ResultCode.OK;
        } else if (!mNetworkInterfaceManager.select()) {
            return Response.ResultCode.WiFiError;
        } else if (readDescription(record.getLocation()) == null) {
            return Response.ResultCode.SsdpError;
        }
        try {
            deviceRequest(record, "connect");
            return Response.ResultCode.OK;
        } catch (IOException e) {
            return toResultCode(e);
        }
    }

    /**
     * Connects to a registered device, which then becomes the current device. The demo device
     * connects with no network. cancelConnectDevice() ends it.
     */
    public void connectDevice(final DeviceRecord record, final ConnectDeviceNotify notify) {
        mRegisterRequestId = mRequests.startRequest("unr-connect", new RequestWork() {
            public Runnable run(int requestId) {
                final Response.ResultCode code = connect(record);
                return new Runnable() {
                    public void run() {
                        // sameDevice is taken on the UI thread before setCurrentDevice and
                        // compares by identity: it is true when the record was already current,
                        // whatever the result.
                        boolean sameDevice = record == mCurrentDevice;
                        // On failure the current device stays as it was.
                        if (code == Response.ResultCode.OK) {
                            setCurrentDevice(record);
                        }
                        notify.onConnectDeviceNotify(sameDevice, code);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    private void setCurrentDevice(DeviceRecord record) {
        // Only a different previous record is marked disconnected; reconnecting the same record
        // leaves it connected.
        if (mCurrentDevice != null && mCurrentDevice != record) {
            mCurrentDevice.setConnected(false);
        }
        record.setConnected(true);
        mCurrentDevice = record;
    }

    /**
     * Registers this phone with subRecord, a display, and makes it mainRecord's connected display.
     * cancelConnectDevice() ends it.
     */
    public void connectNewSubDevice(final DeviceRecord mainRecord, final DeviceRecord subRecord,
            final ConnectNewDeviceNotify notify) {
        mRegisterRequestId = mRequests.startRequest("unr-register-sub", new RequestWork() {
            public Runnable run(int requestId) {
                final Response.ResultCode code = register(subRecord);
                return new Runnable() {
                    public void run() {
                        // The order is: mark the record as a display, store and announce it, link
                        // it to the parent, then persist the parent so its stored JSON names the
                        // display. The parent is written only if it is the registered instance,
                        // and the display is not made current.
                        if (code == Response.ResultCode.OK) {
                            subRecord.setIsSubDevice(true);
                            addDevice(subRecord);
                            mainRecord.setSubDevice(subRecord);
                            saveDeviceRecord(mainRecord);
                        }
                        notify.onConnectNewDeviceNotify(code);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Cancels the registration or connection in flight; its caller gets onCancelNotify and no
     * result.
     */
    public void cancelConnectDevice() {
        // Ends only the request whose id was stored last. connectSubDevice's id is not stored, so
        // that request is cancelled through cancelThread instead.
        cancelThread(mRegisterRequestId);
    }

    public DeviceRecord getCurrentDeviceRecord() {
        return mCurrentDevice;
    }

    public void clearCurrentDevice() {
        // Read once into a local, since another thread may change the volatile field between the
        // check and the use.
        DeviceRecord current = mCurrentDevice;
        if (current != null) {
            current.setConnected(false);
        }
        mCurrentDevice = null;
    }

    /**
     * Connects to subRecord as the connected display of parentRecord; on OK it is saved as
     * parentRecord's display. A demo display connects with no network. Returns the request's id
     * for cancelThread.
     */
    public int connectSubDevice(final DeviceRecord parentRecord, final DeviceRecord subRecord,
            final ConnectDeviceNotify notify) {
        // Unlike in connectDevice, sameDevice is taken at call time, by identity with the parent's
        // current display.
        final boolean sameDevice = parentRecord.getSubDevice() == subRecord;
        return mRequests.startRequest("unr-connect-sub", new RequestWork() {
            public Runnable run(int requestId) {
                final Response.ResultCode code = connect(subRecord);
                return new Runnable() {
                    public void run() {
                        if (code == Response.ResultCode.OK) {
                            // The link and its save happen on the UI thread, and only when the
                            // request was not cancelled. The sub record is neither stored nor made
                            // current here.
                            parentRecord.setSubDevice(subRecord);
                            saveDeviceRecord(parentRecord);
                        }
                        notify.onConnectDeviceNotify(sameDevice, code);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Returns the address the device was last seen at.
     */
    public String getIpAddress(DeviceRecord record) {
        return record.getIpAddress();
    }

    /**
     * Asks the device for its description and hands over the address it answered at; the last
     * known address when it does not answer.
     */
    public void getIpAddress(final DeviceRecord record, final GetIpAddressNotify notify) {
        mRequests.startRequest("unr-address", new RequestWork() {
            public Runnable run(int requestId) {
                // A failed read falls back to the record's own address, so the notify always gets
                // the last known one.
                DeviceRecord answered = readDescription(record.getLocation());
                final String address = answered != null ? answered.getIpAddress()
                        : record.getIpAddress();
                return new Runnable() {
                    public void run() {
                        // The address is written onto the record on the UI thread, but it is not
                        // saved to the device store.
                        record.setIpAddress(address);
                        notify.onGetIpAddressNotify(address);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Sends a Wake-on-LAN packet for the device to the Wake-on-LAN address, then waits for the
     * device to answer: isSuccess tells whether it did; a result other than OK, that the packet
     * could not be sent. Returns the request's id for cancelThread.
     */
    public int sendWolPacket(final DeviceRecord record, final SendWolPacketNotify notify) {
        return mRequests.startRequest("unr-wol", new RequestWork() {
            public Runnable run(int requestId) {
                Response.ResultCode result = Response.ResultCode.OK;
                boolean awake = false;
                // Without Wi-Fi nothing is sent, and the result is WiFiError with isSuccess false.
                if (!mNetworkInterfaceManager.select()) {
                    result = Response.ResultCode.WiFiError;
                } else {
                    try {
                        sendMagicPacket(record.getWolMac());
                        // Each round sleeps first, so the first probe comes 500 ms after the
                        // packet. The loop stops when the device answers, after 20 rounds, or once
                        // the request is cancelled.
                        for (int i = 0; i < WOL_POLLS && !awake
                                && mRequests.isInFlight(requestId); i++) {
                            Thread.sleep(WOL_POLL_MILLIS);
                            awake = readDescription(record.getLocation()) != null;
                        }
                    } catch (IOException | RuntimeException e) {
                        // A MAC that doesn't give six hex parts throws while being parsed and ends
                        // up here as NetworkError, just like a failed send.
                        DevLog.w(LOG_TAG, "Wake-on-LAN packet not sent: " + e);
                        result = Response.ResultCode.NetworkError;
                    } catch (InterruptedException e) {
                        // An interrupt keeps the flag set and reports what is known so far, with
                        // OK.
                        Thread.currentThread().interrupt();
                    }
                }
                // After all rounds with no answer, the result is OK with isSuccess false: the
                // packet went out, but the device stayed silent.
                final boolean isSuccess = awake;
                final Response.ResultCode code = result;
                return new Runnable() {
                    public void run() {
                        notify.onFinishNotify(isSuccess, code);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /** The magic packet: six 0xFF bytes, then the MAC address sixteen times. */
    private static void sendMagicPacket(String mac) throws IOException {
        // The MAC is split on colons or dashes; for example, 01:23:45:67:89:ab gives six hex
        // parts. Parts after the sixth are ignored.
        String[] parts = mac.split("[:-]");
        // 6 sync bytes plus 16 copies of the 6-byte address make 102 bytes.
        byte[] packet = new byte[6 + 16 * 6];
        Arrays.fill(packet, 0, 6, (byte) 0xff);
        for (int i = 6; i < packet.length; i++) {
            // Because the copies start at index 6, i % 6 is the byte's position within the MAC: i
            // = 6 takes part 0, i = 11 takes part 5, and i = 12 takes part 0 again.
            packet[i] = (byte) Integer.parseInt(parts[i % 6], 16);
        }
        DatagramSocket socket = new DatagramSocket();
        try {
            // Needed to send to a broadcast address such as the default one.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, socketAddress(
                    System.getProperty(WOL_ADDRESS_PROPERTY, DEFAULT_WOL_ADDRESS))));
        } finally {
            socket.close();
        }
    }

    /**
     * Returns the registered devices and, last, the demo device.
     */
    public List<DeviceRecord> getDeviceRecords() {
        List<DeviceRecord> records;
        synchronized (mRecords) {
            // A copy, so callers can iterate over and modify the list without holding the lock or
            // changing the store.
            records = new ArrayList<DeviceRecord>(mRecords.values());
        }
        records.add(mDemoRecord);
        return records;
    }

    public DeviceRecord getDeviceRecord(String uuid) {
        if (DEMO_UUID.equals(uuid)) {
            return mDemoRecord;
        }
        synchronized (mRecords) {
            return mRecords.get(uuid);
        }
    }

    /**
     * Stores a registered device with its settings; other records are not stored.
     */
    public void saveDeviceRecord(DeviceRecord record) {
        synchronized (mRecords) {
            // Identity decides, not the uuid: a different object with a registered uuid, such as a
            // record freshly read by a search, is not written.
            if (mRecords.get(record.getUuid()) != record) {
                return;
            }
        }
        try {
            // Written outside the lock; commit() blocks until the record is on disk.
            mRecordPreferences.edit().putString(record.getUuid(), record.toJson().toString())
                    .commit();
        } catch (JSONException e) {
            DevLog.e(LOG_TAG, "device record not saved: " + e);
        }
    }

    /**
     * Forgets a registered device and tells the listener; false when it was not registered.
     */
    public boolean deleteDevice(DeviceRecord record) {
        synchronized (mRecords) {
            // Removing under the lock tells whether the record was there, so a concurrent second
            // delete returns false.
            if (mRecords.remove(record.getUuid()) == null) {
                return false;
            }
        }
        // The stored JSON is removed under the same uuid key that saveDeviceRecord used.
        mRecordPreferences.edit().remove(record.getUuid()).commit();
        if (mUnrDeviceListener != null) {
            mUnrDeviceListener.onUnregisterDevice(this, record);
        }
        return true;
    }

    public void setUnrNotify(UnrNotify notify) {
        mUnrNotify = notify;
    }

    public void clearUnrNotify(UnrNotify notify) {
        // Only the listener currently set is cleared, so an owner that was already replaced can't
        // remove its successor.
        if (mUnrNotify == notify) {
            mUnrNotify = null;
        }
    }

    /**
     * Starts asking the current device for its status, when it supports GET_STATUS, until
     * pauseDeviceStatusMonitor(). The first reply and each change go to the UnrNotify on the UI
     * thread.
     */
    public synchronized void resumeDeviceStatusMonitor() {
        final DeviceRecord record = mCurrentDevice;
        // Does nothing while a monitor is running, and never starts one for the demo device.
        if (mStatusMonitor != null || record == null || record.isDemoDevice()
                || !record.isSupportAction(ActionType.GET_STATUS)) {
            return;
        }
        mStatusMonitor = new Thread("unr-status") {
            @Override
            public void run() {
                // Starts as null so the first reply always differs and is delivered.
                String last = null;
                // pause sets mStatusMonitor to null and a later resume sets another thread, so in
                // either case this loop ends after its current request.
                while (mStatusMonitor == this) {
                    try {
                        String reply = deviceRequest(record, "getStatus");
                        // The raw XML text is compared, so an unchanged reply is neither parsed
                        // nor posted.
                        if (!reply.equals(last)) {
                            last = reply;
                            notifyStatus(this, Response.fromStatusXml(parser(reply)));
                        }
                    } catch (IOException | XmlPullParserException e) {
                        // A failed poll is logged and retried after the usual wait. last is kept,
                        // so a later reply equal to it is still not re-sent.
                        DevLog.w(LOG_TAG, "status of " + record.getName() + ": " + e);
                    }
                    try {
                        // The wait starts after each reply, so one cycle takes the request's time
                        // plus 1000 ms. An interrupt from pause ends the thread at once.
                        Thread.sleep(STATUS_POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mStatusMonitor.start();
    }

    /** Hands a polled status to the UnrNotify, unless the monitor was paused meanwhile. */
    private void notifyStatus(final Thread monitor, final Response response) {
        mMainHandler.post(new Runnable() {
            public void run() {
                // Checked on the UI thread, so replies posted by a monitor that was paused or
                // replaced in the meantime are dropped.
                if (mStatusMonitor == monitor && mUnrNotify != null) {
                    mUnrNotify.onNotify(response);
                }
            }
        });
    }

    public synchronized void pauseDeviceStatusMonitor() {
        Thread monitor = mStatusMonitor;
        // The field is cleared first, so the old thread's loop and its pending posts see that it
        // is no longer current; the interrupt wakes it from its sleep.
        mStatusMonitor = null;
        if (monitor != null) {
            monitor.interrupt();
        }
    }

    public void setSendKeyNotify(SendKeyNotify notify) {
        mSendKeyNotify = notify;
    }

    public void clearSendKeyNotify(SendKeyNotify notify) {
        // As with clearUnrNotify, an owner that was already replaced can't remove a newer
        // listener.
        if (mSendKeyNotify == notify) {
            mSendKeyNotify = null;
        }
    }

    /**
     * Sends a key by its name to the device; the result, with the key's name, goes to the
     * SendKeyNotify on the UI thread. Keys go out one at a time, in the order they were sent.
     * A key the device refuses gives IrccError. The demo device takes every key.
     */
    public void sendKey(final DeviceRecord record, final String keyName, final Control control,
            final int count) {
        // Not a RequestThreads request: keys can't be cancelled, release() doesn't stop queued
        // ones, and no Wi-Fi check is made first.
        mKeySender.execute(new Runnable() {
            public void run() {
                Response.ResultCode code = Response.ResultCode.OK;
                if (!record.isDemoDevice()) {
                    try {
                        // For example, key Play with HIT and count 1 sends
                        // sendKey?clientId=<id>&name=Play&control=HIT&count=1.
                        deviceRequest(record, "sendKey", "name", keyName, "control",
                                control.name(), "count", String.valueOf(count));
                    } catch (IOException e) {
                        // HTTP 400 means the device refused this key and gives IrccError; any
                        // other failure is mapped through toResultCode.
                        code = e instanceof HttpStatusException
                                && ((HttpStatusException) e).mStatus == HttpURLConnection.HTTP_BAD_REQUEST
                                ? Response.ResultCode.IrccError : toResultCode(e);
                    }
                }
                // The response carries the key name, so a single SendKeyNotify can tell which key
                // it answers.
                final Response response = new Response(code, keyName);
                mMainHandler.post(new Runnable() {
                    public void run() {
                        // The SendKeyNotify set at delivery time receives the result, not the one
                        // that was set when the key was sent.
                        if (mSendKeyNotify != null) {
                            mSendKeyNotify.onSendKeyNotify(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the text field that the current device shows; the text goes to notify on the UI
     * thread, with UnavailableError while the device shows none. The demo device's field is kept
     * here. Returns the request's id for cancelThread.
     */
    public int getText(final GetTextNotify notify) {
        // Read at call time, so the request goes to the device that was current then, even if
        // another device becomes current before the request runs.
        final DeviceRecord record = mCurrentDevice;
        return mRequests.startRequest("unr-get-text", new RequestWork() {
            public Runnable run(int requestId) {
                String text = null;
                Response.ResultCode code = Response.ResultCode.OK;
                if (record.isDemoDevice()) {
                    text = mDemoText;
                } else if (!mNetworkInterfaceManager.select()) {
                    code = Response.ResultCode.WiFiError;
                } else {
                    try {
                        // The whole response body is the text. A device showing no field answers
                        // 503, which toResultCode maps to UnavailableError.
                        text = deviceRequest(record, "getText");
                    } catch (IOException e) {
                        code = toResultCode(e);
                    }
                }
                final String result = text;
                final Response.ResultCode resultCode = code;
                return new Runnable() {
                    public void run() {
                        notify.onGetTextNotify(result, resultCode);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Enters the text into the text field that the current device shows; the result goes to
     * notify on the UI thread, UnavailableError while the device shows none. Returns the
     * request's id for cancelThread.
     */
    public int sendText(final String text, final SendTextNotify notify) {
        final DeviceRecord record = mCurrentDevice;
        return mRequests.startRequest("unr-send-text", new RequestWork() {
            public Runnable run(int requestId) {
                Response.ResultCode code = Response.ResultCode.OK;
                if (record.isDemoDevice()) {
                    // The demo device only stores the text, which its next getText returns.
                    mDemoText = text;
                } else if (!mNetworkInterfaceManager.select()) {
                    code = Response.ResultCode.WiFiError;
                } else {
                    try {
                        deviceRequest(record, "sendText", "text", text);
                    } catch (IOException e) {
                        code = toResultCode(e);
                    }
                }
                final Response.ResultCode resultCode = code;
                return new Runnable() {
                    public void run() {
                        notify.onSendTextNotify(resultCode);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Asks the current device what it plays now; the information, or null when there is none or
     * it can't be had (getLastResponse() then tells why), goes to notify on the UI thread. The
     * demo device answers with its disc. Returns the request's id for cancelThread.
     */
    public int getContentInformaition(GetContentInformationNotify notify) {
        return requestContentInformation("unr-content", notify);
    }

    /**
     * As getContentInformaition(notify), for the content at that URL, as the disc history gives
     * it.
     */
    public int getContentInformaition(String url, GetContentInformationNotify notify) {
        // Sent as the url parameter; for the demo device it names an xml resource instead.
        return requestContentInformation("unr-content-url", notify, "url", url);
    }

    /**
     * As getContentInformaition(notify), for what the device's source of that name ("disc": the
     * disc in the device) holds, whatever it plays now.
     */
    public int getContentInformaitionFromSource(String source, GetContentInformationNotify notify) {
        return requestContentInformation("unr-content-source", notify, "source", source);
    }

    /**
     * The result of the last content information or disc history request, as it was handed to
     * its caller; null before the first.
     */
    public Response getLastResponse() {
        return mLastResponse;
    }

    private int requestContentInformation(String name, final GetContentInformationNotify notify,
            final String... parameters) {
        final DeviceRecord record = mCurrentDevice;
        return mRequests.startRequest(name, new RequestWork() {
            public Runnable run(int requestId) {
                // A one-element array lets readContentInformation hand back its result code
                // alongside the info it returns.
                final Response.ResultCode[] code = new Response.ResultCode[1];
                final ContentInfo info = readContentInformation(record, code, parameters);
                return new Runnable() {
                    public void run() {
                        // Set on the UI thread right before the callback, so getLastResponse gives
                        // this request's result inside the callback; a cancelled request leaves it
                        // unchanged.
                        mLastResponse = new Response(code[0], null);
                        notify.onGetContentInformationNotify(info);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Reads the device's contentInformation for the request's parameters (none, url or source);
     * null when it can't be had, and code[0] gets the result. The demo device answers from
     * res/xml: its disc, and each content of its history from the resource its URL names.
     */
    private ContentInfo readContentInformation(DeviceRecord record, Response.ResultCode[] code,
            String... parameters) {
        // Starts as OK; each failure branch overwrites it.
        code[0] = Response.ResultCode.OK;
        try {
            // Without a current device, no network work is done and the result is SsdpError.
            if (record == null) {
                DevLog.w(LOG_TAG, "content information: no current device");
                code[0] = Response.ResultCode.SsdpError;
            } else if (record.isDemoDevice()) {
                // Only a url parameter selects another resource. For example, ("source", "disc")
                // or no parameters give demo_disc, while ("url", name) looks up an xml resource of
                // that name in demo_disc's package; a lookup that finds nothing returns 0, which
                // gives NotFound.
                int id = parameters.length == 0 || !"url".equals(parameters[0]) ? R.xml.demo_disc
                        : mResources.getIdentifier(parameters[1], "xml",
                                mResources.getResourcePackageName(R.xml.demo_disc));
                if (id != 0) {
                    return ContentInfo.fromXml(mResources.getXml(id));
                }
                code[0] = Response.ResultCode.NotFound;
            } else if (!mNetworkInterfaceManager.select()) {
                code[0] = Response.ResultCode.WiFiError;
            } else {
                // The parameters are forwarded as the request's name, value pairs.
                return ContentInfo.fromXml(parser(deviceRequest(record, "getContentInformation",
                        parameters)));
            }
        } catch (IOException e) {
            DevLog.w(LOG_TAG, "content information: " + e);
            // Network and HTTP failures are mapped through toResultCode; a reply that fails to
            // parse becomes ServerError below.
            code[0] = toResultCode(e);
        } catch (XmlPullParserException | RuntimeException e) {
            DevLog.w(LOG_TAG, "content information: " + e);
            code[0] = Response.ResultCode.ServerError;
        }
        return null;
    }

    /**
     * Asks the current device for its disc history (getHistoryList): the disc in it and the
     * videos and music it has played, each with its title and URL for getContentInformaition.
     * The history goes to notify on the UI thread; when it can't be had its lists are null and
     * each part's response tells why. The demo device answers from res/xml. Returns the request's
     * id for cancelThread.
     */
    public int getDiscHistory(final GetDiscHistoryNotify notify) {
        final DeviceRecord record = mCurrentDevice;
        return mRequests.startRequest("unr-history", new RequestWork() {
            public Runnable run(int requestId) {
                Response.ResultCode code = Response.ResultCode.OK;
                DiscHistoryInfo history = null;
                try {
                    // Without a current device, no request is made and every part reports
                    // SsdpError.
                    if (record == null) {
                        code = Response.ResultCode.SsdpError;
                    } else if (record.isDemoDevice()) {
                        history = DiscHistoryInfo.fromXml(mResources.getXml(R.xml.get_history));
                        // The disc part is replaced with demo_disc, so the demo history's disc
                        // matches what getContentInformaition returns for the demo device.
                        history.setDiscInfo(
                                ContentInfo.fromXml(mResources.getXml(R.xml.demo_disc)));
                    } else if (!mNetworkInterfaceManager.select()) {
                        code = Response.ResultCode.WiFiError;
                    } else {
                        history = DiscHistoryInfo.fromXml(parser(deviceRequest(record,
                                "getHistoryList")));
                    }
                } catch (IOException e) {
                    DevLog.w(LOG_TAG, "disc history: " + e);
                    code = toResultCode(e);
                } catch (XmlPullParserException | RuntimeException e) {
                    DevLog.w(LOG_TAG, "disc history: " + e);
                    code = Response.ResultCode.ServerError;
                }
                final Response response = new Response(code, null);
                // A history that was read has every part OK, from fromXml. Otherwise a history
                // with null lists is built, and every part carries the failure.
                final DiscHistoryInfo result = history != null ? history
                        : new DiscHistoryInfo(response);
                return new Runnable() {
                    public void run() {
                        // Set just before the callback, as for content information.
                        mLastResponse = response;
                        notify.onGetDiscHistoryNotify(result);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Asks the current device for the page its browser shows; the page, or null, goes to notify
     * on the UI thread with the response: UnavailableError while the browser is not open,
     * AccessError when the device refuses this phone. The demo device's browser shows the last
     * page thrown to it.
     */
    public void getContentUrl(final GetContentUrlNotify notify) {
        final DeviceRecord record = mCurrentDevice;
        // The id is not returned, so the caller can't cancel this request itself.
        mRequests.startRequest("unr-get-url", new RequestWork() {
            public Runnable run(int requestId) {
                ContentUrlInfo info = null;
                Response.ResultCode code = Response.ResultCode.OK;
                if (record == null) {
                    // With no current device this reports ServerError, unlike the SsdpError of the
                    // content requests.
                    code = Response.ResultCode.ServerError;
                } else if (record.isDemoDevice()) {
                    info = mDemoContentUrl;
                    // Gives UnavailableError until sendContentUrl has sent a page to the demo
                    // device.
                    code = info == null ? Response.ResultCode.UnavailableError : code;
                } else if (!mNetworkInterfaceManager.select()) {
                    code = Response.ResultCode.WiFiError;
                } else {
                    try {
                        info = ContentUrlInfo.fromXml(parser(deviceRequest(record,
                                "getContentUrl")));
                    } catch (IOException e) {
                        code = toResultCode(e);
                    } catch (XmlPullParserException | RuntimeException e) {
                        DevLog.w(LOG_TAG, "content URL: " + e);
                        code = Response.ResultCode.ServerError;
                    }
                }
                final ContentUrlInfo result = info;
                final Response response = new Response(code, null);
                return new Runnable() {
                    public void run() {
                        notify.onGetContentUrlNotify(result, response);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Opens the page (URL, title and favicon) in the current device's browser; whether it did
     * goes to notify on the UI thread with the response.
     */
    public void sendContentUrl(final ContentUrlInfo info, final SendContentUrlNotify notify) {
        final DeviceRecord record = mCurrentDevice;
        mRequests.startRequest("unr-send-url", new RequestWork() {
            public Runnable run(int requestId) {
                Response.ResultCode code = Response.ResultCode.OK;
                if (record == null) {
                    code = Response.ResultCode.ServerError;
                } else if (record.isDemoDevice()) {
                    // The demo device only remembers the page, so that getContentUrl can return
                    // it.
                    mDemoContentUrl = info;
                } else if (!mNetworkInterfaceManager.select()) {
                    code = Response.ResultCode.WiFiError;
                } else {
                    // Without a favicon, both favicon parameters are sent empty.
                    byte[] favicon = info.getFaviconData();
                    try {
                        // NO_WRAP keeps the Base64 favicon on one line; deviceRequest then
                        // URL-encodes its +, / and = characters like any other value.
                        deviceRequest(record, "sendContentUrl", "url", info.getUrl(), "title",
                                info.getTitle(), "faviconType", favicon == null ? ""
                                        : info.getFaviconType(), "favicon", favicon == null ? ""
                                        : Base64.encodeToString(favicon, Base64.NO_WRAP));
                    } catch (IOException e) {
                        code = toResultCode(e);
                    }
                }
                final Response response = new Response(code, null);
                return new Runnable() {
                    public void run() {
                        // isSuccess is derived from the result code alone.
                        notify.onSendContentUrlNotify(response.getErrorCode()
                                == Response.ResultCode.OK, response);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Reads the bookmarks of the current device's browser; the list, or null with the error,
     * goes to notify on the UI thread. The demo device's come from res/xml/demo_bookmark_list.
     */
    public void getBookmarkList(final GetBookmarkListNotify notify) {
        final DeviceRecord record = mCurrentDevice;
        mRequests.startRequest("unr-bookmarks", new RequestWork() {
            public Runnable run(int requestId) {
                BookmarkList list = null;
                Response.ResultCode code = Response.ResultCode.OK;
                try {
                    if (record.isDemoDevice()) {
                        list = BookmarkList.fromXml(mResources.getXml(R.xml.demo_bookmark_list));
                    } else if (!mNetworkInterfaceManager.select()) {
                        code = Response.ResultCode.WiFiError;
                    } else {
                        list = BookmarkList.fromXml(parser(deviceRequest(record,
                                "getBookmarkList")));
                    }
                } catch (IOException e) {
                    code = toResultCode(e);
                } catch (XmlPullParserException | RuntimeException e) {
                    DevLog.w(LOG_TAG, "bookmark list: " + e);
                    code = Response.ResultCode.ServerError;
                }
                final BookmarkList result = list;
                // The response is built even on success, so notify always gets a non-null
                // Response.
                final Response response = new Response(code, null);
                return new Runnable() {
                    public void run() {
                        notify.onGetBookmarkListNotify(result, response);
                    }
                };
            }
        }, new Runnable() {
            public void run() {
                notify.onCancelNotify();
            }
        });
    }

    /**
     * Returns the current device's web services, blocking; null when they can't be had. The demo
     * device's come from res/xml/demo_web_service_list.
     */
    public WebServiceList getWebServiceList() {
        // Read once, so the demo check and the request use the same record.
        DeviceRecord record = mCurrentDevice;
        // Runs on the calling thread with no Wi-Fi check; every failure is logged and gives null.
        try {
            if (record.isDemoDevice()) {
                return WebServiceList.fromXml(mResources.getXml(R.xml.demo_web_service_list));
            }
            return WebServiceList.fromXml(parser(deviceRequest(record, "getWebServiceList")));
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            DevLog.w(LOG_TAG, "web service list: " + e);
            return null;
        }
    }

    /**
     * Returns the current device's internet video page, as its description gives it; null for a
     * device that has none.
     */
    public String getBivDisplayAppUrl() {
        // Taken from the current record's description, with no network.
        return mCurrentDevice.getBivDisplayAppUrl();
    }

    /**
     * Returns the page of the current device's search for the keyword across its internet video
     * services: its description's search URL with the keyword as the keyword parameter; null for
     * a device that has none.
     */
    public String getBivCrossSearchUrl(String keyword) {
        String url = mCurrentDevice.getBivCrossSearchUrl();
        if (url == null) {
            return null;
        }
        try {
            // The keyword is appended after ? or &, depending on whether the URL already has a
            // query. For example, base/search with "a b" gives base/search?keyword=a+b.
            return url + (url.indexOf('?') < 0 ? '?' : '&') + "keyword="
                    + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this line is never reached.
            throw new AssertionError(e);
        }
    }
}
