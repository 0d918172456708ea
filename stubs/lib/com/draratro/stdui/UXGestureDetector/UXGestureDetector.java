// Stand-in for the outside UX gesture-detector library: a replacement written from its callers in
// this tree, which use its constructor, touch feed, listener setters and four listener interfaces.
package com.draratro.stdui.UXGestureDetector;

import android.view.MotionEvent;

/**
 * Recognises taps, tap-and-hold, drags and pinches from touch events and reports them to listeners.
 */
public class UXGestureDetector {

    /**
     * Told of a single tap.
     */
    public interface OnTapListener {
        boolean onTap(MotionEvent event);
    }

    /**
     * Told of a long press.
     */
    public interface OnTapAndHoldListener {
        boolean onTapAndHold(MotionEvent event);
    }

    /**
     * Told of each drag step; dX and dY are the distance since the previous call.
     */
    public interface OnDragListener {
        boolean onDrag(MotionEvent downEvent, MotionEvent event, float dX, float dY);
    }

    /**
     * Told of each pinch step; a scaleFactor above 1 spreads the fingers.
     */
    public interface OnPinchListener {
        boolean onPinch(MotionEvent startEvent, MotionEvent event, float scaleFactor);
    }

    private OnTapListener mOnTapListener;
    private OnTapAndHoldListener mOnTapAndHoldListener;
    private OnDragListener mOnDragListener;
    private OnPinchListener mOnPinchListener;

    public UXGestureDetector(boolean flag) {
        throw new UnsupportedOperationException();
    }

    /**
     * Feeds a touch event; listeners are called when it completes a gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        throw new UnsupportedOperationException();
    }

    public void setOnTapListener(OnTapListener listener) {
        mOnTapListener = listener;
    }

    public void setOnTapAndHoldListener(OnTapAndHoldListener listener) {
        mOnTapAndHoldListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        mOnDragListener = listener;
    }

    public void setOnPinchListener(OnPinchListener listener) {
        mOnPinchListener = listener;
    }
}
