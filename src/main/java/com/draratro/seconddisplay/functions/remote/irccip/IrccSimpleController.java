package com.draratro.seconddisplay.functions.remote.irccip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.remote.FiveWayConfig;
import com.draratro.seconddisplay.functions.remote.OnSimpleAnimListener;
import com.draratro.seconddisplay.functions.remote.OnSimpleOperationListener;

/**
 * Controller of the simple remote pad that sends its taps, flicks and drags as IRCC commands.
 */
public class IrccSimpleController implements OnSimpleOperationListener {

    private final Context mContext;
    private final UnrClient mUnrClient;
    private final OnSimpleAnimListener mAnimListener;

    public IrccSimpleController(Context context, UnrClient unrClient,
            OnSimpleAnimListener animListener) {
        mContext = context;
        mUnrClient = unrClient;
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
