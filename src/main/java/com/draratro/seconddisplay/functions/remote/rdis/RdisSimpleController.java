package com.draratro.seconddisplay.functions.remote.rdis;

import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.remote.FiveWayConfig;
import com.draratro.seconddisplay.functions.remote.OnSimpleAnimListener;
import com.draratro.seconddisplay.functions.remote.OnSimpleOperationListener;

/**
 * Controller of the simple remote pad that sends its taps, flicks and drags over RDIS.
 */
public class RdisSimpleController implements OnSimpleOperationListener {

    private final OnSimpleAnimListener mAnimListener;

    public RdisSimpleController(OnSimpleAnimListener animListener) {
        mAnimListener = animListener;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onSideTouchEvent(FiveWayConfig.FiveWay way, MotionEvent event) {
        throw new UnsupportedOperationException();
    }
}
