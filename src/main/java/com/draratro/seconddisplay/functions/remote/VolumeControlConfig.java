package com.draratro.seconddisplay.functions.remote;

/**
 * Maps the hardware volume keys to IRCC commands for the current device.
 */
public class VolumeControlConfig {

    /**
     * Sets whether the volume keys are supported, from the device's remote type.
     */
    public static void setIsSupported(String remoteType, boolean isDemoDevice) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the IRCC command for the key code, or null or an empty string if the key sends none.
     */
    public static String getIrccVolumeCommand(int keyCode) {
        throw new UnsupportedOperationException();
    }
}
