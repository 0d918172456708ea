package com.draratro.seconddisplay.common.gesture;

import android.app.Activity;
import android.content.res.Configuration;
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

    /** Whether the phone is a tablet, whose readings are weighed otherwise. */
    private static boolean sIsTablet;
    /** The gesture seen last and the shakes counted since; resetGesture() starts them anew. */
    private static Status sLastStatus = Status.OTHER;
    private static int sShakeCount;

    private DetermineGesture() {
    }

    public static void checkTabletSize(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        sIsTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void resetGesture() {
        sLastStatus = Status.OTHER;
        sShakeCount = 0;
    }

    /**
     * Returns the gesture for an accelerometer event.
     */
    public static Status getStatus(SensorEvent event) {
        throw new UnsupportedOperationException();
    }
}
