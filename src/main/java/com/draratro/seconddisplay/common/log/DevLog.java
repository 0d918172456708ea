/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null". The
 * one-argument forms and stackTrace use the shared LOG_TAG instead of the caller's tag.
 */
package com.draratro.seconddisplay.common.log;

import android.util.Log;

/**
 * Development log of the application, written through android.util.Log.
 */
public final class DevLog {

    private static final String LOG_TAG = "MediaRemote";

    private DevLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String message) {
        d(LOG_TAG, message);
    }

    /**
     * Logs a life-cycle event of a screen or a component.
     */
    public static void l(String tag, String message) {
        // Prefixes lifecycle entries, so they can be picked out of the debug level they share with
        // d.
        Log.d(tag, "[lifecycle] " + message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void i(String message) {
        i(LOG_TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message) {
        e(LOG_TAG, message);
    }

    public static void stackTrace(Throwable throwable) {
        // Logs the whole trace as one error entry under the shared tag, whatever class caught it.
        Log.e(LOG_TAG, Log.getStackTraceString(throwable));
    }
}
