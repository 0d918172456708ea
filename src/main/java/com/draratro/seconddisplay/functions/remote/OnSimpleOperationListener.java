package com.draratro.seconddisplay.functions.remote;

import android.view.MotionEvent;
import android.view.View;

/**
 * Controller of the simple remote pad, which receives the touches of its central zone and arrows.
 */
public interface OnSimpleOperationListener {

    /**
     * Called for the touch events of the central zone.
     */
    boolean onTouchEvent(View v, MotionEvent event);

    /**
     * Called for the touch events of the arrow of the given direction.
     */
    boolean onSideTouchEvent(FiveWayConfig.FiveWay way, MotionEvent event);
}
