package com.draratro.seconddisplay.functions.remote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Controller of a remote item (free pad zone, scroll bar), which receives the item's touch events.
 */
public interface OnRemoteItemListener {

    /**
     * Called for the touch events of the item; the result tells whether the event was consumed.
     */
    boolean onTouchEvent(View v, MotionEvent event);
}
