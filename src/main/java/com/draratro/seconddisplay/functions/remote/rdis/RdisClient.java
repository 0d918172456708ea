/*
 * Keeps one TCP connection to a device and writes events to it as text lines. setConnectionInfo
 * stores the address. connect opens the socket and lets a subclass's openSession accept or refuse
 * it. The send methods format a line and queue it. Connect, every send and disconnect run as tasks
 * on mSender in the order they were queued, so a connect queued before some sends finishes before
 * they run. mSocket and mWriter are the shared state: only a successful connect sets them and
 * close clears them.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;
import android.view.KeyEvent;

import com.draratro.seconddisplay.common.log.DevLog;

import com.draratro.rdis.controller.Rdis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import com.draratro.seconddisplay.common.unr.RequestThreads;

/**
 * Client that sends key, mouse and text events to a device over RDIS: a TCP connection to the
 * device's RDIS port that carries one event a line (the format is documented at the top of the
 * device stand-in). Connecting, sending and disconnecting run one after another on the client's
 * own thread, so its callers on the UI thread never wait; events sent while no connection is open
 * are dropped.
 */
public abstract class RdisClient {

    private static final String LOG_TAG = RdisClient.class.getSimpleName();
    /**
     * Used both as the TCP connect timeout and as the read timeout while waiting for openSession's
     * answer: five seconds each.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private String mDeviceId;
    private int mPort;
    private String mIpAddress;
    /** The open connection and its writer; only the sender thread touches them. */
    private Socket mSocket;
    private Writer mWriter;
    /**
     * One queue for every connect, send and close, which is why mSocket and mWriter are read and
     * written without locking.
     */
    private final ExecutorService mSender = RequestThreads.newOrderedThread("rdis");

    /**
     * Sets the identity of this terminal and the device's RDIS port and IP address.
     */
    public void setConnectionInfo(String deviceId, int port, String ipAddress) {
        mDeviceId = deviceId;
        mPort = port;
        mIpAddress = ipAddress;
    }

    /**
     * Connects to the device's RDIS port in the background; a device without one (port 0) is
     * not connected.
     */
    public void connect(Context context) {
        // Copies are taken on the caller's thread, so a later setConnectionInfo doesn't change a
        // connect that is already queued.
        final int port = mPort;
        final String ipAddress = mIpAddress;
        final String deviceId = mDeviceId;
        // With port 0 or below, or with no address, nothing is queued, and any connection already
        // open stays as it is.
        if (port <= 0 || ipAddress == null) {
            return;
        }
        mSender.execute(new Runnable() {
            public void run() {
                // Closes any earlier connection first, so connecting again replaces the open
                // socket rather than adding a second one.
                close();
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ipAddress, port), CONNECT_TIMEOUT_MILLIS);
                    // A session's answer that doesn't come ends the connection.
                    socket.setSoTimeout(CONNECT_TIMEOUT_MILLIS);
                    Writer writer = new OutputStreamWriter(socket.getOutputStream(),
                            StandardCharsets.UTF_8);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            socket.getInputStream(), StandardCharsets.UTF_8));
                    // Only an accepted session publishes the socket and writer, so events queued
                    // before that point are dropped. For example, SessionRdisClient returns false
                    // unless the device answers OK.
                    if (openSession(reader, writer, deviceId)) {
                        mSocket = socket;
                        mWriter = writer;
                    } else {
                        DevLog.w(LOG_TAG, "RDIS " + ipAddress + ":" + port + ": session refused");
                        socket.close();
                    }
                } catch (IOException e) {
                    // A failed connect, timeout or session read leaves mWriter null, so later
                    // events are logged and dropped until the next connect.
                    DevLog.w(LOG_TAG, "RDIS " + ipAddress + ":" + port + ": " + e);
                }
            }
        });
    }

    /**
     * Disconnects from the device.
     */
    public void disconnect() {
        mSender.execute(new Runnable() {
            public void run() {
                close();
            }
        });
    }

    /**
     * Sends a key code: a press, down and up.
     */
    public void sendKeyEvent(int keyCode) {
        // keyCode 19, for example, goes out as the line KEY 19.
        send("KEY " + keyCode);
    }

    /**
     * Sends one key action (KeyEvent.ACTION_DOWN or ACTION_UP).
     */
    public void sendKeyEvent(int keyCode, int action) {
        // Any action other than ACTION_DOWN is sent as UP; keyCode 19 with ACTION_DOWN gives KEY
        // 19 DOWN.
        send("KEY " + keyCode + (action == KeyEvent.ACTION_DOWN ? " DOWN" : " UP"));
    }

    /**
     * Sends the position of a game pad's analog stick: x and y from -1 to 1, y growing
     * downward; 0 0 when it is let go.
     */
    public void sendJoystickEvent(float x, float y) {
        // Locale.US keeps the decimal separator a dot whatever the phone's language; x 0.5 and y
        // -1 give JOYSTICK 0.50 -1.00.
        send(String.format(Locale.US, "JOYSTICK %.2f %.2f", x, y));
    }

    /**
     * Sends a mouse event: type 0 button down, 1 button up, 2 move by the points' deltas.
     */
    public void sendMouseEvent(int type, Rdis.PointF[] points, int arg) {
        // The line is MOUSE, the type and arg, then each point as x,y, separated by spaces; an
        // empty points array gives only MOUSE type arg.
        StringBuilder line = new StringBuilder("MOUSE ").append(type).append(' ').append(arg);
        for (Rdis.PointF point : points) {
            line.append(' ').append(point.x).append(',').append(point.y);
        }
        send(line.toString());
    }

    /**
     * Sends one ASCII character code.
     */
    public void sendAsciiCode(int code) {
        send("ASCII " + code);
    }

    /**
     * Sends a whole string.
     */
    public void sendStringEvnet(String text) {
        try {
            // URL-encoding stops spaces and newlines in the text from breaking the one-line
            // format; hello world goes out as TEXT hello+world.
            send("TEXT " + URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            DevLog.w(LOG_TAG, "RDIS text: " + e);
        }
    }

    /**
     * Opens the session on a new connection before any event goes out; false when the device
     * refuses it. A device without session control needs none.
     */
    protected boolean openSession(BufferedReader in, Writer out, String deviceId)
            throws IOException {
        return true;
    }

    /** Sends one event line on the sender thread; dropped while not connected. */
    private void send(final String line) {
        mSender.execute(new Runnable() {
            public void run() {
                // Read here on the sender thread, the same thread on which connect and close write
                // it.
                if (mWriter == null) {
                    DevLog.d(LOG_TAG, "RDIS not connected, dropped: " + line);
                    return;
                }
                try {
                    mWriter.write(line + "\n");
                    mWriter.flush();
                } catch (IOException e) {
                    DevLog.w(LOG_TAG, "RDIS send: " + e);
                    // A failed write drops the connection, so the following events are dropped
                    // until connect is called again.
                    close();
                }
            }
        });
    }

    /** Closes the connection, if one is open; on the sender thread. */
    private void close() {
        // The fields are cleared before the socket is closed, so the client counts as disconnected
        // even when close throws.
        Socket socket = mSocket;
        mSocket = null;
        mWriter = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                DevLog.w(LOG_TAG, "RDIS close: " + e);
            }
        }
    }
}
