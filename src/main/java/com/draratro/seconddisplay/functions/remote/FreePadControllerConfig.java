package com.draratro.seconddisplay.functions.remote;

import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;

/**
 * The FreepadController's setting
 * 
 */
public class FreePadControllerConfig {

    // --------------------------------------------------------------------------------
    // constant
    // --------------------------------------------------------------------------------
    private static final float DEFAULT_MOVE_SPEED = 1;
    /** Movement-speed of remote for BTV devices. */
    private static final float BTV_MOVE_SPEED = 1;
    /** Movement-speed of remote for BRAVIA devices. */
    private static final float BRAVIA_MOVE_SPEED = 0.8f;
    /** Movement-speed of remote for BD devices. */
    private static final float BD_MOVE_SPEED = 1;

    /**
     * Gets MoveSpeed of remote
     * 
     * @param recordData [IN] current DeviceRecord
     * @return move speed
     */
    public static float getMoveSpeed(DeviceRecord recordData) {
        // A null record, or a remote type that matches none of the checks below, keeps the default
        // speed of 1.
        float ret = DEFAULT_MOVE_SPEED;
        if (recordData != null) {
            String remoteType = recordData.getRemoteType();
            // Checks run in this order, so a type matching several gets the first match. Only the
            // BRAVIA branch changes the speed, to 0.8.
            if (DeviceConfig.isBtvRemoteType(remoteType)) {
                ret = BTV_MOVE_SPEED;
            } else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)) {
                ret = BRAVIA_MOVE_SPEED;
            } else if (DeviceConfig.isBdRemoteDevice(remoteType)) {
                ret = BD_MOVE_SPEED;
            }
        }

        return ret;
    }
}
