package com.draratro.seconddisplay.common.gesture;

import android.app.Activity;
import android.hardware.SensorEvent;

/**
 * Turns accelerometer readings into phone gestures: a shake, or turning face down or face up.
 */
public final class DetermineGesture {

    /**
     * Gesture recognised from an accelerometer reading.
     */
    public enum Status {
        SHAKE,
        FACE_DOWN,
        FACE_UP,
        OTHER
    }

    private DetermineGesture() {
    }

    public static void checkTabletSize(Activity activity) {
        throw new UnsupportedOperationException();
    }

    public static void resetGesture() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the gesture for an accelerometer event.
     */
    public static Status getStatus(SensorEvent event) {
        throw new UnsupportedOperationException();
    }
}
