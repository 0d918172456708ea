/*
 * Converts touches on the scroll bar into a held PAGE_UP or PAGE_DOWN key sent through RdisClient,
 * as one down and one up event per gesture. The key chosen on ACTION_DOWN is kept in mKeyCode, so
 * the release sends the matching up event even if the finger has moved to the other half.
 */
package com.draratro.seconddisplay.functions.remote;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;

/**
 * Controller of the free pad's side scroll bar, which turns its touches into scrolls of the device:
 * a finger on the bar's upper half holds page up on the device, on its lower half page down,
 * until it lifts.
 */
public class ScrollController implements OnRemoteItemListener {

    /** RDIS client; null for a demo device. */
    private final RdisClient mRdisClient;
    /** The key held down; 0 while none is. */
    private int mKeyCode = 0;

    public ScrollController(RdisClient rdisClient) {
        mRdisClient = rdisClient;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Splits at half the bar's height: on a 400 px bar, y 150 picks page up and y 250
                // picks page down.
                mKeyCode = event.getY() < v.getHeight() / 2f ? KeyEvent.KEYCODE_PAGE_UP
                        : KeyEvent.KEYCODE_PAGE_DOWN;
                if (mRdisClient != null) {
                    mRdisClient.sendKeyEvent(mKeyCode, KeyEvent.ACTION_DOWN);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The zero check keeps a release with no recorded press from sending a key-up.
                if (mRdisClient != null && mKeyCode != 0) {
                    mRdisClient.sendKeyEvent(mKeyCode, KeyEvent.ACTION_UP);
                }
                mKeyCode = 0;
                break;
            default:
                break;
        }
        // Consumes every event, which keeps the rest of the gesture coming to this bar.
        return true;
    }
}
