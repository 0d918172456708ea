/*
 * Two static fields with plain getters and setters let one screen leave a device and its sub
 * device for the next. Nothing here clears them, so each getter returns the last value set, or
 * null before any set.
 */
package com.draratro.seconddisplay.functions.connect;

import com.draratro.seconddisplay.common.unr.DeviceRecord;

/**
 * Process-wide holder of the device record (and sub device record) handed from one screen to the
 * next.
 */
public class StoreCommonInfo {

    private static DeviceRecord sDeviceRecord;

    private static DeviceRecord sSubDeviceRecord;

    public static DeviceRecord getDeviceRecord() {
        return sDeviceRecord;
    }

    public static void setDeviceRecord(DeviceRecord deviceRecord) {
        sDeviceRecord = deviceRecord;
    }

    public static DeviceRecord getSubDeviceRecord() {
        return sSubDeviceRecord;
    }

    public static void setSubDeviceRecord(DeviceRecord subDeviceRecord) {
        sSubDeviceRecord = subDeviceRecord;
    }
}
