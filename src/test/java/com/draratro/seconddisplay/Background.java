/*
 * Polls a condition while letting the Robolectric main looper run, and fails the test if the
 * condition never holds.
 */
package com.draratro.seconddisplay;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits in tests for the app's background work, running the main looper meanwhile.
 */
public final class Background {

    private Background() {
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        // At most 750 rounds of 20 ms, about 15 seconds of real waiting. A condition that is
        // already true returns without sleeping.
        for (int i = 0; i < 750 && !met; i++) {
            ShadowLooper.idleMainLooper();
            // Real time for the background threads: the app's clock is Robolectric's.
            LockSupport.parkNanos(20_000_000L);
            met = condition.getAsBoolean();
        }
        // One more idle so main-thread work posted by the finished background step runs before the
        // caller goes on.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, met);
    }
}
