/*
 * Callback pair that a client calls with the device record when a device joins or leaves.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * Told when a device is registered or unregistered.
 */
public interface UnrDeviceListener {
    void onRegisterDevice(UnrClient client, DeviceRecord record);

    void onUnregisterDevice(UnrClient client, DeviceRecord record);
}
