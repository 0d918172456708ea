/*
 * Classifies each gesture on the pad as a tap, flick or drag and turns it into IRCC commands plus
 * an animation callback. ACTION_DOWN records the start point. The first move past the touch slop
 * fixes the direction and schedules mDragStart. An ACTION_UP before mDragStart fires sends one
 * press; once it has fired, keyDown repeats the press through mRepeat until keyUp. keyPress,
 * keyDown and keyUp are the points a subclass overrides.
 */
package com.draratro.seconddisplay.functions.remote.irccip;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.remote.FiveWayConfig;
import com.draratro.seconddisplay.functions.remote.OnSimpleAnimListener;
import com.draratro.seconddisplay.functions.remote.OnSimpleOperationListener;

/**
 * Controller of the simple remote pad that sends its taps, flicks and drags as IRCC commands. A
 * tap on the centre confirms; a move past the touch slop that ends soon (a flick) presses its
 * direction once; one whose finger stays down (a drag) holds its direction until the finger
 * lifts; a tap on an arrow presses that arrow. Subclasses send the keys another way.
 */
public class IrccSimpleController implements OnSimpleOperationListener {

    /** A move whose finger stays down this long after crossing the slop is a drag. */
    private static final long DRAG_START_MILLIS = 300;
    /** While a drag holds a direction, its command goes again at this interval. */
    private static final long REPEAT_MILLIS = 300;

    private final Context mContext;
    private final UnrClient mUnrClient;
    private final OnSimpleAnimListener mAnimListener;
    /**
     * Runs both runnables on the Looper of the thread that built this controller, so it must be
     * constructed on a thread that has one.
     */
    private final Handler mHandler = new Handler();
    /**
     * Distance in pixels a finger may travel and still count as a tap, scaled for the screen
     * density.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /** The direction of the move once past the slop; null while the touch is a tap. */
    private FiveWayConfig.FiveWay mWay;
    private boolean mIsDragging = false;

    /**
     * Fires DRAG_START_MILLIS after the slop was crossed, unless ACTION_UP or ACTION_CANCEL
     * removed it first; mWay is already set when it runs.
     */
    private final Runnable mDragStart = new Runnable() {
        public void run() {
            mIsDragging = true;
            mAnimListener.onDragAnimStart(mWay);
            keyDown(mWay);
        }
    };

    /**
     * Sends the held direction at once and reposts itself, so a drag held 700 ms past its start
     * sends at 0, 300 and 600 ms. It reads mWay, not the argument given to keyDown.
     */
    private final Runnable mRepeat = new Runnable() {
        public void run() {
            keyPress(mWay);
            mHandler.postDelayed(this, REPEAT_MILLIS);
        }
    };

    public IrccSimpleController(Context context, UnrClient unrClient,
            OnSimpleAnimListener animListener) {
        mContext = context;
        mUnrClient = unrClient;
        mAnimListener = animListener;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Reset for each gesture, so the previous drag or flick direction cannot leak into
                // this one.
                mWay = null;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                // mWay is fixed once per gesture, so the direction and the single mDragStart post
                // both come from the first move past the slop. With a slop of 16, dx 20 and dy 5
                // give a distance of about 20.6, and the larger horizontal part picks RIGHT; equal
                // absolute dx and dy pick a vertical way.
                if (mWay == null && Math.hypot(dx, dy) > mTouchSlop) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        mWay = dx > 0 ? FiveWayConfig.FiveWay.RIGHT : FiveWayConfig.FiveWay.LEFT;
                    } else {
                        mWay = dy > 0 ? FiveWayConfig.FiveWay.DOWN : FiveWayConfig.FiveWay.UP;
                    }
                    mHandler.postDelayed(mDragStart, DRAG_START_MILLIS);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Removed first, so a drag cannot begin after the finger has lifted.
                mHandler.removeCallbacks(mDragStart);
                if (mIsDragging) {
                    keyUp(mWay);
                    mAnimListener.onDragAnimEnd(mWay);
                } else if (mWay != null) {
                    keyPress(mWay);
                    mAnimListener.onFlickAnim(mWay);
                } else {
                    // No move past the slop: a tap on the centre sends Confirm.
                    keyPress(FiveWayConfig.FiveWay.CENTER);
                    mAnimListener.onTapAnim(event.getX(), event.getY());
                }
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mDragStart);
                // A cancel ends a running drag but sends no press for a tap or flick.
                if (mIsDragging) {
                    keyUp(mWay);
                    mAnimListener.onDragAnimEnd(mWay);
                }
                mIsDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onSideTouchEvent(FiveWayConfig.FiveWay way, MotionEvent event) {
        // Arrows act only on release; their other events are consumed and ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            keyPress(way);
            mAnimListener.onTapSideAnim(way);
        }
        return true;
    }

    /** Presses the key of the direction once. */
    protected void keyPress(FiveWayConfig.FiveWay way) {
        // Each call asks UnrClient for the current device record, so a device switch takes effect
        // on the next press.
        mUnrClient.sendKey(mUnrClient.getCurrentDeviceRecord(), getCommand(way),
                UnrClient.Control.HIT, 1);
    }

    /** Holds the key of the direction down: IRCC repeats it until keyUp. */
    protected void keyDown(FiveWayConfig.FiveWay way) {
        // Sends the first press at once; mRepeat sends the rest.
        mRepeat.run();
    }

    /** Lets the held key go. */
    protected void keyUp(FiveWayConfig.FiveWay way) {
        mHandler.removeCallbacks(mRepeat);
    }

    private static String getCommand(FiveWayConfig.FiveWay way) {
        switch (way) {
            case UP:
                return "Up";
            case DOWN:
                return "Down";
            case LEFT:
                return "Left";
            case RIGHT:
                return "Right";
            default:
                // CENTER, and any value not listed above, maps to Confirm.
                return "Confirm";
        }
    }
}
