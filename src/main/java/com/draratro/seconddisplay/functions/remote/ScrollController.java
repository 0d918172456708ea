package com.draratro.seconddisplay.functions.remote;

import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;

/**
 * Controller of the free pad's side scroll bar, which turns its touches into scrolls of the device.
 */
public class ScrollController implements OnRemoteItemListener {

    /** RDIS client; null for a demo device. */
    private final RdisClient mRdisClient;

    public ScrollController(RdisClient rdisClient) {
        mRdisClient = rdisClient;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        throw new UnsupportedOperationException();
    }
}
