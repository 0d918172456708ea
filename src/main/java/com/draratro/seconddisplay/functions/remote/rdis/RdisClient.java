package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;

import com.draratro.seconddisplay.common.log.DevLog;

import com.draratro.rdis.controller.Rdis;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client that sends key, mouse and text events to a device over RDIS.
 */
public abstract class RdisClient {

    private static final String LOG_TAG = RdisClient.class.getSimpleName();
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private String mDeviceId;
    private int mPort;
    private String mIpAddress;
    private volatile Socket mSocket;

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
        final int port = mPort;
        final String ipAddress = mIpAddress;
        if (port <= 0 || ipAddress == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ipAddress, port), CONNECT_TIMEOUT_MILLIS);
                    mSocket = socket;
                } catch (IOException e) {
                    DevLog.w(LOG_TAG, "RDIS " + ipAddress + ":" + port + ": " + e);
                }
            }
        }, "rdis-connect").start();
    }

    /**
     * Disconnects from the device.
     */
    public void disconnect() {
        Socket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                DevLog.w(LOG_TAG, "RDIS close: " + e);
            }
        }
    }

    /**
     * Sends a key code.
     */
    public void sendKeyEvent(int keyCode) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends one key action (KeyEvent.ACTION_DOWN or ACTION_UP).
     */
    public void sendKeyEvent(int keyCode, int action) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a mouse event: type 0 button down, 1 button up, 2 move by the points' deltas.
     */
    public void sendMouseEvent(int type, Rdis.PointF[] points, int arg) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends one ASCII character code.
     */
    public void sendAsciiCode(int code) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a whole string.
     */
    public void sendStringEvnet(String text) {
        throw new UnsupportedOperationException();
    }
}
