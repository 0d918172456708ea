/*
 * Turns the touches of one remote button into RDIS key events. onTouchEvent maps each MotionEvent
 * action to a full press, a key down or a key up sent through the given RdisClient. mIsHeld
 * carries state from one event to the next, so an ACTION_UP knows whether a down went out before
 * it. The power key is routed to the remote container's confirmation dialog instead of being sent.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;
import com.draratro.seconddisplay.functions.remote.RemoteContainerFragment;

/**
 * Controller of a remote button that sends an RDIS key code. Its RemoteButton hands it a tap as
 * ACTION_UP alone, which presses the key, and a hold as ACTION_DOWN, moves and ACTION_UP, which
 * hold the key down on the device until the finger lifts. The device's power key asks first.
 */
public class RdisButtonController implements OnRemoteButtonListener {

    private final Context mContext;
    /** RDIS client of the main or sub device; null when the device has none. */
    private final RdisClient mRdisClient;
    /** 0 for a button that RdisKeyConfig has no code for. */
    private final int mKeyCode;
    /**
     * True from an ACTION_DOWN until the ACTION_UP or ACTION_CANCEL that ends it; decides whether
     * the release sends only a key up or a whole press.
     */
    private boolean mIsHeld = false;

    public RdisButtonController(Context context, RdisClient rdisClient, int keyCode) {
        mContext = context;
        mRdisClient = rdisClient;
        mKeyCode = keyCode;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        // Returning true still consumes the touch, so a button with no client or no key code
        // simply does nothing.
        if (mRdisClient == null || mKeyCode == 0) {
            return true;
        }
        // The device's power key turns it off only once the user confirms, on the release.
        Fragment remote = ((LauncherActivity) mContext).getCurrentFragment();
        if (mKeyCode == KeyEvent.KEYCODE_POWER && remote instanceof RemoteContainerFragment) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((RemoteContainerFragment) remote).showPowerOffCheckDialog(null, mKeyCode, false);
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHeld = true;
                mRdisClient.sendKeyEvent(mKeyCode, KeyEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_UP:
                // After a hold only the up is left to send; a lone ACTION_UP, which is a tap,
                // sends down and up together as one KEY line.
                if (mIsHeld) {
                    mRdisClient.sendKeyEvent(mKeyCode, KeyEvent.ACTION_UP);
                } else {
                    mRdisClient.sendKeyEvent(mKeyCode);
                }
                mIsHeld = false;
                break;
            // A cancelled hold still sends the key up, so the device doesn't keep the key pressed
            // after the gesture is lost.
            case MotionEvent.ACTION_CANCEL:
                if (mIsHeld) {
                    mRdisClient.sendKeyEvent(mKeyCode, KeyEvent.ACTION_UP);
                }
                mIsHeld = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** The RemoteButton takes the touches itself, so no click reaches here. */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
