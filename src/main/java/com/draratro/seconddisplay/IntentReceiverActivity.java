package com.draratro.seconddisplay;

import android.app.Activity;

import com.draratro.seconddisplay.common.unr.ActionType;
import com.draratro.seconddisplay.common.unr.DeviceRecord;

/**
 * Share entry point: receives text shared by other applications and passes it to the launcher.
 */
public class IntentReceiverActivity extends Activity {

    /**
     * Tells whether shared URLs can be sent to the device: a real device that can open a URL.
     */
    public static boolean isSharableDevice(DeviceRecord record) {
        return !record.isDemoDevice() && record.isSupportAction(ActionType.SEND_CONTENT_URL);
    }
}
