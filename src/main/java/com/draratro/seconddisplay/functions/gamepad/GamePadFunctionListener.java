/*
 * Launches the gamepad screen for the currently selected device. It logs that the screen is shown,
 * then copies the device's address and port and the client's name and device id into the intent.
 * Finally it starts the activity and runs the caller's callback.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.content.Context;
import android.content.Intent;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ExecuteType;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionListener;

public class GamePadFunctionListener implements
        FunctionListener {

    final Context mContext;
    final UnrClient mUnrClient;
    final Runnable mOnStartCallback;

    public GamePadFunctionListener(Context context,
            UnrClient unrClient,
            Runnable onStartCallback) {
        mContext = context;
        mUnrClient = unrClient;
        mOnStartCallback = onStartCallback;
    }

    @Override
    public void onFunctionSelected(ExecuteType from) {
        MediaRemote mediaRemoteApp = (MediaRemote) mContext
                .getApplicationContext();
        mediaRemoteApp.getActivityLogClient().addShowScreenLog(
                "service:sony.com:rdis:gemepad", from);

        Intent intent = new Intent(mContext,
                GamePadActivity.class);

        // The same record supplies both the address and the port.
        DeviceRecord record = mUnrClient
                .getCurrentDeviceRecord();
        intent.putExtra(GamePadActivity.INTENT_EXTRA_KEY_IP_ADDRESS,
                mUnrClient.getIpAddress(record));

        intent.putExtra(
                GamePadActivity.INTENT_EXTRA_KEY_NAME,
                mUnrClient.getName());

        intent.putExtra(
                GamePadActivity.INTENT_EXTRA_KEY_DEVICE_ID,
                mUnrClient.createDeviceId());

        // The port arrives as a string and is parsed here. A non-numeric value throws
        // NumberFormatException before startActivity, so neither the screen nor the callback runs.
        intent.putExtra(
                GamePadActivity.INTENT_EXTRA_KEY_RDIS_PORT,
                Integer.parseInt(record.getRdisPort()));

        mContext.startActivity(intent);
        // Runs only after startActivity has returned, so the launch has already been requested
        // when the callback executes.
        mOnStartCallback.run();
    }

}
