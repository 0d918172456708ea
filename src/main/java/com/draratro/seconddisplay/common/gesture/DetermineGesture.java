/*
 * Keeps the gesture state in static fields, so every caller shares one shake counter and one last
 * orientation. checkTabletSize picks the jolt threshold, and resetGesture clears the count and the
 * orientation. getStatus is fed each accelerometer event: a strong reading counts toward a shake,
 * while any other reading sets the orientation from the z axis.
 */
package com.draratro.seconddisplay.common.gesture;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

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

    /**
     * A reading this much stronger than gravity is a jolt; a tablet, heavier, is shaken less hard.
     */
    private static final float PHONE_JOLT = 1.8f * SensorManager.GRAVITY_EARTH;
    /**
     * 1.4 × 9.80665 ≈ 13.73 m/s², against about 17.65 for a phone.
     */
    private static final float TABLET_JOLT = 1.4f * SensorManager.GRAVITY_EARTH;
    /** This many jolts within SHAKE_WINDOW_NANOS make one shake. */
    private static final int SHAKE_JOLTS = 3;
    /**
     * One second of event time, counted from the first jolt, not a sliding window.
     */
    private static final long SHAKE_WINDOW_NANOS = 1000000000L;
    /** Lying still, the phone is face down or up when gravity pulls mostly through its screen. */
    private static final float FACE_GRAVITY = 0.8f * SensorManager.GRAVITY_EARTH;

    /** Whether the phone is a tablet, whose readings are weighed otherwise. */
    private static boolean sIsTablet;
    /** The orientation seen last and the jolts counted since; resetGesture() starts them anew. */
    private static Status sLastStatus = Status.OTHER;
    private static int sShakeCount;
    /** When the first jolt of the shake being counted came (event time, in nanoseconds). */
    private static long sFirstJoltNanos;

    private DetermineGesture() {
    }

    public static void checkTabletSize(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // LARGE and XLARGE count as tablets; until this method is called, the phone threshold
        // applies.
        sIsTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void resetGesture() {
        sLastStatus = Status.OTHER;
        // sFirstJoltNanos is left as it is; a count of 0 makes the next jolt restart the window
        // anyway.
        sShakeCount = 0;
    }

    /**
     * Returns the gesture for an accelerometer event: SHAKE once for the third jolt within a
     * second, the last orientation for other jolts, else FACE_DOWN, FACE_UP or OTHER as the phone
     * lies.
     */
    public static Status getStatus(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Magnitude including gravity: a phone at rest reads about 9.81, so only a jolt passes the
        // threshold. Jolts never change sLastStatus.
        double force = Math.sqrt(x * x + y * y + z * z);
        if (force > (sIsTablet ? TABLET_JOLT : PHONE_JOLT)) {
            // For example, jolts at 0, 0.4 and 0.9 s give counts 1, 2 and 3, with SHAKE on the
            // third. A jolt at 1.2 s comes more than a second after the first, so the count
            // restarts at 1.
            if (sShakeCount == 0 || event.timestamp - sFirstJoltNanos > SHAKE_WINDOW_NANOS) {
                sShakeCount = 0;
                sFirstJoltNanos = event.timestamp;
            }
            sShakeCount++;
            // More jolts in the same second make no second shake.
            return sShakeCount == SHAKE_JOLTS ? Status.SHAKE : sLastStatus;
        }
        // Lying still, z reads about +9.81 face up and −9.81 face down; only beyond ±7.85 (0.8 g)
        // does the phone count as flat.
        if (z < -FACE_GRAVITY) {
            sLastStatus = Status.FACE_DOWN;
        } else if (z > FACE_GRAVITY) {
            sLastStatus = Status.FACE_UP;
        } else {
            sLastStatus = Status.OTHER;
        }
        return sLastStatus;
    }
}
