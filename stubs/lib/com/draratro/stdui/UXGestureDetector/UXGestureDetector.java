// Stand-in for the outside UX gesture-detector library: a replacement written from its callers in
// this tree, which use its constructor, touch feed, listener setters and four listener interfaces.
// Taps, holds and drags come from Android's GestureDetector; a pinch is the ratio of the distance
// between two fingers to that of the previous move.
package com.draratro.stdui.UXGestureDetector;

import android.view.GestureDetector;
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

    private final GestureDetector mGestureDetector;
    /** The touch's first event, and the place of its last move while it is held. */
    private MotionEvent mDownEvent;
    private float mLastX;
    private float mLastY;
    /** A hold was told; its moves are drags that the GestureDetector no longer reports. */
    private boolean mIsHeld;
    /** A second finger came: the touch is a pinch until it ends. */
    private MotionEvent mPinchStartEvent;
    private float mLastSpan;

    /**
     * The flag is the library's own; its callers pass false, and this replacement needs none.
     */
    public UXGestureDetector(boolean flag) {
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return mPinchStartEvent == null && mOnTapListener != null
                        && mOnTapListener.onTap(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (mPinchStartEvent == null && mOnTapAndHoldListener != null) {
                    mIsHeld = true;
                    mOnTapAndHoldListener.onTapAndHold(event);
                }
            }

            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent event, float dX, float dY) {
                return mPinchStartEvent == null && mOnDragListener != null
                        && mOnDragListener.onDrag(downEvent, event, dX, dY);
            }
        });
    }

    /**
     * Feeds a touch event; listeners are called when it completes a gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recycle();
                mDownEvent = MotionEvent.obtain(event);
                mIsHeld = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mPinchStartEvent == null && event.getPointerCount() == 2) {
                    mPinchStartEvent = MotionEvent.obtain(event);
                    mLastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPinchStartEvent != null && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (mLastSpan > 0 && span != mLastSpan && mOnPinchListener != null) {
                        mOnPinchListener.onPinch(mPinchStartEvent, event, span / mLastSpan);
                    }
                    mLastSpan = span;
                } else if (mIsHeld && mPinchStartEvent == null && mOnDragListener != null) {
                    mOnDragListener.onDrag(mDownEvent, event, mLastX - event.getX(),
                            mLastY - event.getY());
                }
                break;
            default:
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return mGestureDetector.onTouchEvent(event);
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

    /** The distance between the first two fingers. */
    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void recycle() {
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
        if (mPinchStartEvent != null) {
            mPinchStartEvent.recycle();
            mPinchStartEvent = null;
        }
    }
}
