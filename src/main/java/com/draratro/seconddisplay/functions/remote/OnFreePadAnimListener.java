package com.draratro.seconddisplay.functions.remote;

import android.view.MotionEvent;

/**
 * Receives the animation requests of the free pad controller.
 */
public interface OnFreePadAnimListener {

    /**
     * Called when a pinch made one zoom step.
     */
    void onPinchAnim(boolean isPinchout, float x, float y);

    /**
     * Called for a drag.
     */
    void onDragAnim(float x, float y);

    /**
     * Called for a tap.
     */
    void onTapAnim(float x, float y);

    /**
     * Called to draw the drag locus for the given event.
     */
    boolean onDragLocus(MotionEvent motion);
}
