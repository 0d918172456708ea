package com.draratro.seconddisplay.functions.remote.irccip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;

/**
 * Controller of the free pad's bookmark button, which opens the device's browser bookmarks.
 */
public class IrccBookmarkButtonController implements OnRemoteButtonListener {

    private final Context mContext;
    private final UnrClient mUnrClient;

    public IrccBookmarkButtonController(Context context, UnrClient unrClient) {
        mContext = context;
        mUnrClient = unrClient;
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
