package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;

/**
 * Controller of a remote button that sends an RDIS key code.
 */
public class RdisButtonController implements OnRemoteButtonListener {

    private final Context mContext;
    /** RDIS client of the main or sub device. */
    private final RdisClient mRdisClient;
    private final int mKeyCode;

    public RdisButtonController(Context context, RdisClient rdisClient, int keyCode) {
        mContext = context;
        mRdisClient = rdisClient;
        mKeyCode = keyCode;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onClick(View v) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onLongClick(View v) {
        throw new UnsupportedOperationException();
    }
}
