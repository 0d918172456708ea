/*
 * Turns a remote button's touches into a single IRCC HIT, sent through UnrClient to the current
 * device record or to its sub device. mIsHeld tells a hold, whose ACTION_DOWN has already sent,
 * from a tap, whose lone ACTION_UP has to send. The main device's Power command goes to a
 * confirmation dialog on the current RemoteContainerFragment instead of being sent.
 */
package com.draratro.seconddisplay.functions.remote.irccip;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;
import com.draratro.seconddisplay.functions.remote.RemoteContainerFragment;

/**
 * Controller of a remote button that sends an IRCC command to the main or sub device. Its
 * RemoteButton hands it a tap as ACTION_UP alone and a hold as ACTION_DOWN, moves and ACTION_UP;
 * either sends the command once, a hold when it starts. The device's power key asks first.
 */
public class IrccButtonController implements OnRemoteButtonListener {

    private static final String SUB_DEVICE = "Sub";

    private final Context mContext;
    private final UnrClient mUnrClient;
    private final String mCommand;
    /** "Main" or "Sub". */
    private final String mDeviceType;
    /**
     * True from an ACTION_DOWN until its ACTION_UP or ACTION_CANCEL.
     */
    private boolean mIsHeld = false;

    public IrccButtonController(Context context, UnrClient unrClient, String command,
            String deviceType) {
        mContext = context;
        mUnrClient = unrClient;
        mCommand = command;
        mDeviceType = deviceType;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsHeld = true;
                send();
                break;
            case MotionEvent.ACTION_UP:
                // Skips the send when the press has already sent, so a hold yields exactly one
                // command.
                if (!mIsHeld) {
                    send();
                }
                mIsHeld = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture sends nothing more, but a command already sent on
                // ACTION_DOWN stays sent.
                mIsHeld = false;
                break;
            default:
                break;
        }
        return true;
    }

    /** The RemoteButton takes the touches itself, so no click reaches here. */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private void send() {
        // The device's own power key turns it off only once the user confirms.
        if (!SUB_DEVICE.equals(mDeviceType) && "Power".equals(mCommand)) {
            // Needs a LauncherActivity context. If the current fragment is not a
            // RemoteContainerFragment, Power falls through and is sent without asking.
            Fragment remote = ((LauncherActivity) mContext).getCurrentFragment();
            if (remote instanceof RemoteContainerFragment) {
                ((RemoteContainerFragment) remote).showPowerOffCheckDialog(mCommand, 0, true);
                return;
            }
        }
        DeviceRecord record = mUnrClient.getCurrentDeviceRecord();
        if (SUB_DEVICE.equals(mDeviceType)) {
            // Any other type, Main included, is sent to the current record itself.
            record = record.getSubDevice();
        }
        mUnrClient.sendKey(record, mCommand, UnrClient.Control.HIT, 1);
    }
}
