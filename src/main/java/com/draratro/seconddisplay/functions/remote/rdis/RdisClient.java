package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;

import com.draratro.rdis.controller.Rdis;

/**
 * Client that sends key, mouse and text events to a device over RDIS.
 */
public abstract class RdisClient {

    /**
     * Sets the identity of this terminal and the device's RDIS port and IP address.
     */
    public void setConnectionInfo(String deviceId, int port, String ipAddress) {
        throw new UnsupportedOperationException();
    }

    /**
     * Connects to the device.
     */
    public void connect(Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Disconnects from the device.
     */
    public void disconnect() {
        throw new UnsupportedOperationException();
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
