/*
 * Decides once per device whether the volume keys go to that device and keeps the answer in static
 * state. It then turns those key codes into IRCC command names on demand. setIsSupported must run
 * for the current device first; until it does, every key yields null.
 */
package com.draratro.seconddisplay.functions.remote;

import android.view.KeyEvent;

import com.draratro.seconddisplay.common.unr.DeviceConfig;

/**
 * Maps the hardware volume keys to IRCC commands for the current device. Only the devices that
 * have a volume of their own take them (TVs, receivers, theatre systems, and the demo device);
 * for the others the keys stay the phone's.
 */
public class VolumeControlConfig {

    private static boolean sIsSupported = false;

    /**
     * Sets whether the volume keys are supported, from the device's remote type.
     */
    public static void setIsSupported(String remoteType, boolean isDemoDevice) {
        // A demo device qualifies whatever its remote type.
        sIsSupported = isDemoDevice || DeviceConfig.isCoreTvRemoteDevice(remoteType)
                || DeviceConfig.isVaioTvRemoteDevice(remoteType)
                || DeviceConfig.isStrRemoteDevice(remoteType)
                || DeviceConfig.isBdvRemoteDevice(remoteType);
    }

    /**
     * Returns the IRCC command for the key code, or null or an empty string if the key sends none.
     */
    public static String getIrccVolumeCommand(int keyCode) {
        // With support off, even the volume keys give null.
        if (!sIsSupported) {
            return null;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                return "VolumeUp";
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return "VolumeDown";
            default:
                return null;
        }
    }
}
