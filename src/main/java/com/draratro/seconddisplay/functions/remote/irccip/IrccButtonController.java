package com.draratro.seconddisplay.functions.remote.irccip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;

/**
 * Controller of a remote button that sends an IRCC command to the main or sub device.
 */
public class IrccButtonController implements OnRemoteButtonListener {

    private final Context mContext;
    private final UnrClient mUnrClient;
    private final String mCommand;
    /** "Main" or "Sub". */
    private final String mDeviceType;

    public IrccButtonController(Context context, UnrClient unrClient, String command,
            String deviceType) {
        mContext = context;
        mUnrClient = unrClient;
        mCommand = command;
        mDeviceType = deviceType;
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
