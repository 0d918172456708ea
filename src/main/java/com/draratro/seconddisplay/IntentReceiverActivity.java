/*
 * Forwards an incoming share to the right screen, showing nothing itself and finishing at once.
 * The application object reports whether the launcher is already running; if it is, the share goes
 * straight there, and otherwise MainActivity starts the app and routes it on.
 */
package com.draratro.seconddisplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.ActionType;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.LauncherActivity;

/**
 * Share entry point: receives text shared by other applications and passes it to the launcher.
 */
public class IntentReceiverActivity extends Activity {

    private static final String LOG_TAG = IntentReceiverActivity.class.getSimpleName();

    /**
     * Tells whether shared URLs can be sent to the device: a real device that can open a URL.
     */
    public static boolean isSharableDevice(DeviceRecord record) {
        return !record.isDemoDevice() && record.isSupportAction(ActionType.SEND_CONTENT_URL);
    }

    /**
     * Hands the shared text (EXTRA_TEXT, EXTRA_SUBJECT, share_favicon) to the running launcher,
     * or starts the app from MainActivity, which passes it on when it opens the launcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean launcher = ((MediaRemote) getApplication()).isLauncherExisting();
        DevLog.d(LOG_TAG, "shared to the " + (launcher ? "launcher" : "start"));
        Intent next = new Intent(this, launcher ? LauncherActivity.class : MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target, which then receives
        // the share through onNewIntent instead of being created again.
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Copies every extra of the incoming intent, so EXTRA_TEXT and the others reach whichever
        // screen starts; MainActivity passes them on only when it routes to the launcher.
        next.putExtras(getIntent());
        startActivity(next);
        finish();
    }
}
