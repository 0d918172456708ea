package com.draratro.seconddisplay.functions.gamepad;

/**
 * Time-based progress from 0 to 1 over an interval, once or looping.
 */
public class LinearInterpolator {

    /** Length of one run, in milliseconds. */
    private int mInterval;
    private boolean mIsLoop;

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
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the progress of the current run, from 0 to 1.
     */
    public float update() {
        throw new UnsupportedOperationException();
    }
}
