/*
 * Turns touch gestures on the free pad into remote commands: drags become relative mouse moves,
 * taps a press and release, tap-and-hold a press that the next finger-up releases, and pinches
 * zoom keys. Each touch goes through onTouchEvent to UXGestureDetector, which calls back into the
 * listener methods here. Mouse events go over RdisClient, which is null for demo devices, so mouse
 * gestures send nothing there. Zoom uses an IRCC key via UnrClient when the zoom type is "IRCC"
 * and an RDIS key event otherwise; the animation listener, if set, gets touch points and zoom
 * steps for on-screen feedback.
 */
package com.draratro.seconddisplay.functions.remote;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.rdis.controller.Rdis;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.stdui.UXGestureDetector.UXGestureDetector;

/**
 * Controller class for the FreePad.
 *
 */
public class FreePadController
    implements OnRemoteItemListener,
               UXGestureDetector.OnPinchListener,
               UXGestureDetector.OnTapListener,
               UXGestureDetector.OnDragListener,
               UXGestureDetector.OnTapAndHoldListener {

    private UXGestureDetector mUXGestureDetector = null;
    private final UnrClient mUnrClient;
    private RdisClient mRdisClient;
    private final OnFreePadAnimListener mAnimListener;
    /**
     * Per-device multiplier from FreePadControllerConfig applied to every drag delta.
     */
    private float mMoveSpeed;
    /**
     * Zoom-in and zoom-out pinch events are counted separately, and each counter resets only when
     * its own step fires.
     */
    private int mZoomInCount = 0;
    private int mZoomOutCount = 0;
    private boolean mIsButtonDown = false;
    /**
     * True only for the "IRCC" zoom type; it chooses the UnrClient key path over the RDIS key
     * event for pinch zoom.
     */
    private boolean mIsIrccBaseDevice = false;

    // Number of pinch events needed for one zoom step.
    private static final int ZOOM_LEVEL = 10;

    private final Context mContext;

    /**
     * Initializer.
     * @param context Context
     * @param unrClient UNR client
     * @param rdisClient RDIS client
     * @param animListner To listen the drag locus.
     * @param zoomType The zoom type of the target device
     */
    public FreePadController(
            final Context context,
            final UnrClient unrClient,
            final RdisClient rdisClient,
            final OnFreePadAnimListener animListner,
            final String zoomType) {
        mContext = context;
        mUnrClient = unrClient;
        // The current device record must be non-null here, since its speed and demo flag are read
        // right away.
        DeviceRecord record = unrClient.getCurrentDeviceRecord();
        mMoveSpeed = FreePadControllerConfig.getMoveSpeed(record);
        if (record.isDemoDevice()) {
            mRdisClient = null;
        } else {
            mRdisClient = rdisClient;
        }

        if ("IRCC".equals(zoomType)) {
            // In case of IRCC zoom type, IRCC command is used.
            mIsIrccBaseDevice = true;
        }
        mAnimListener = animListner;

        // The detector is given this object for all four gesture listeners, so every gesture
        // callback below is driven from onTouchEvent.
        mUXGestureDetector = new UXGestureDetector(false);
        mUXGestureDetector.setOnPinchListener(this);
        mUXGestureDetector.setOnTapListener(this);
        mUXGestureDetector.setOnDragListener(this);
        mUXGestureDetector.setOnTapAndHoldListener(this);
    }

    @Override
    public boolean onTouchEvent(final View view, final MotionEvent event) {
        mUXGestureDetector.onTouchEvent(event);
        // On finger-up the final touch point goes to the animation listener whether or not a press
        // is held.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (null != mAnimListener) {
                mAnimListener.onDragLocus(event);
            }
            // mIsButtonDown is set only after tap-and-hold sent a button-down, so this button-up
            // always pairs with that press.
            if (mIsButtonDown) {
                // A zero delta makes the release happen at the current cursor position; per the
                // comment below, code 1 is button up.
                Rdis.PointF[] delta = {Rdis.getRdis().new PointF()};
                delta[0].x = 0.0f;
                delta[0].y = 0.0f;
                if (null != mRdisClient) {
                    // button up
                    mRdisClient.sendMouseEvent(1, delta, 0);
                }
                mIsButtonDown = false;
            }
        }
        return true;
    }

    @Override
    public boolean onTapAndHold(final MotionEvent event) {
        // Zero delta, so the press lands where the cursor already is.
        Rdis.PointF[] delta = {Rdis.getRdis().new PointF()};
        delta[0].x = 0.0f;
        delta[0].y = 0.0f;

        if (null != mRdisClient) {
            // button down
            mRdisClient.sendMouseEvent(0, delta, 0);
            // The flag is set only when a press was actually sent, so demo devices never send an
            // unmatched release.
            mIsButtonDown = true;
        }
        return true;
    }

    @Override
    public boolean onDrag(final MotionEvent downEvent, final MotionEvent event, final float dX,
            final float dY) {
        Rdis.PointF[] points = {Rdis.getRdis().new PointF()};
        // Deltas are negated and scaled: for example dX = -4 with a speed of 1.5 gives x = 6.0.
        points[0].x = -dX * mMoveSpeed;
        points[0].y = -dY * mMoveSpeed;
        if (null != mRdisClient) {
            // move
            mRdisClient.sendMouseEvent(2, points, 0);
        }
        if (null != mAnimListener) {
            mAnimListener.onDragLocus(event);
        }

        return true;
    }

    @Override
    public boolean onTap(final MotionEvent event) {
        Rdis.PointF[] delta = {Rdis.getRdis().new PointF()};
        delta[0].x = 0.0f;
        delta[0].y = 0.0f;

        // Press and release are sent back to back with zero movement to make a click.
        if (null != mRdisClient) {
            // button down and up
            mRdisClient.sendMouseEvent(0, delta, 0);
            mRdisClient.sendMouseEvent(1, delta, 0);
        }
        // After the animation hint, the tap is reported to the remote manager; mContext must be a
        // LauncherActivity or the cast below fails.
        if (null != mAnimListener) {
            mAnimListener.onDragLocus(event);
        }

        ((LauncherActivity) mContext).getRemoteManager().setFreeCursorTapped();

        return true;
    }

    @Override
    public boolean onPinch(final MotionEvent startEvent, final MotionEvent event,
            final float scaleFactor) {
        // Only a factor above 1 counts as zoom in; a factor of exactly 1 counts toward zoom out.
        if (scaleFactor > 1) {
            mZoomInCount++;
            // The step fires when the count exceeds ZOOM_LEVEL, that is on the 11th event: after
            // 10 events the count is 10 and nothing is sent, the 11th makes it 11, sends the key
            // and resets to 0.
            if (mZoomInCount > ZOOM_LEVEL) {
                if (mIsIrccBaseDevice) {
                    // send zoom in
                    mUnrClient.sendKey(
                            mUnrClient.getCurrentDeviceRecord(),
                            "ZoomIn",
                            UnrClient.Control.HIT,
                            1);
                } else if (null != mRdisClient) {
                    mRdisClient.sendKeyEvent(KeyEvent.KEYCODE_ZOOM_IN);
                }
                if (null != mAnimListener) {
                    // The pinch's current coordinates tell the animation where to draw the zoom-in
                    // effect.
                    mAnimListener.onPinchAnim(true, event.getX(), event.getY());
                }
                mZoomInCount = 0;
            }

        } else {
            mZoomOutCount++;
            // Same rule as zoom in: the 11th counted event sends one zoom-out step and resets the
            // counter.
            if (mZoomOutCount > ZOOM_LEVEL) {
                if (mIsIrccBaseDevice) {
                    // send zoom out
                    mUnrClient.sendKey(
                            mUnrClient.getCurrentDeviceRecord(),
                            "ZoomOut",
                            UnrClient.Control.HIT,
                            1);
                } else if (null != mRdisClient) {
                    mRdisClient.sendKeyEvent(KeyEvent.KEYCODE_ZOOM_OUT);
                }
                if (null != mAnimListener) {
                    mAnimListener.onPinchAnim(false, event.getX(), event.getY());
                }
                mZoomOutCount = 0;
            }
        }

        return true;
    }
}
