/*
 * A single callback that hands the tapped row's device type and record to its listener.
 */
package com.draratro.seconddisplay.functions.connect;

import com.draratro.seconddisplay.common.unr.DeviceRecord;

/**
 * Told when the settings (or info) icon of a device row is tapped.
 */
public interface OnClickSettingsListener {
    void onClickSettings(int deviceType, DeviceRecord deviceRecord);
}
