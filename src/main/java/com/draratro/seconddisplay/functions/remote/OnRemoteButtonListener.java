package com.draratro.seconddisplay.functions.remote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Controller of a RemoteButton, which hands it the button's touch, click and long-click events.
 */
public interface OnRemoteButtonListener {

    /**
     * Called for the touch events of the button.
     */
    boolean onTouchEvent(View v, MotionEvent event);

    /**
     * Called when the button is clicked.
     */
    void onClick(View v);

    /**
     * Called when the button is long-clicked.
     */
    boolean onLongClick(View v);
}
