/*
 * Computes how far a timed run has advanced, using the uptime clock. start marks the beginning,
 * and update is polled to read the progress, which is either clamped at 1 or wraps every interval.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.os.SystemClock;

/**
 * Time-based progress from 0 to 1 over an interval, once or looping.
 */
public class LinearInterpolator {

    /** Length of one run, in milliseconds. */
    private int mInterval;
    private boolean mIsLoop;
    /** When the current run started (SystemClock.uptimeMillis); -1 before the first start. */
    private long mStartTime = -1;

    /**
     * Needs a positive value before update runs after start, because update divides by it.
     */
    public void setInterval(int interval) {
        mInterval = interval;
    }

    public void setLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }

    /**
     * Starts a run from now.
     */
    public void start() {
        mStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns the progress of the current run, from 0 to 1: 0 before the first start, and 1 once
     * a run that does not loop has ended.
     */
    public float update() {
        if (mStartTime < 0) {
            return 0.0f;
        }
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        if (mIsLoop) {
            // Wraps each interval: with an interval of 1000 and 2500 ms elapsed, 500 remains,
            // which gives 0.5.
            return (elapsed % mInterval) / (float) mInterval;
        }
        // Clamped: 2500 ms into a 1000 ms run still gives 1.
        return Math.min(1.0f, elapsed / (float) mInterval);
    }
}
