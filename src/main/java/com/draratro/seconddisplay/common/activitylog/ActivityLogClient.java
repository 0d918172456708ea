package com.draratro.seconddisplay.common.activitylog;

import android.content.Context;

import com.draratro.seconddisplay.common.unr.DeviceRecord;

import java.util.ArrayList;

/**
 * Collects the application's usage events and uploads them to the activity-log server.
 */
public class ActivityLogClient {

    /**
     * Returns the log client for this phone, identified by deviceId.
     */
    public static ActivityLogClient getLogClient(Context context, String deviceId) {
        throw new UnsupportedOperationException();
    }

    public void addExecuteLog() {
        throw new UnsupportedOperationException();
    }

    public void addStopLog() {
        throw new UnsupportedOperationException();
    }

    public void updateMobileSettingLog() {
        throw new UnsupportedOperationException();
    }

    public void addSettingInfo(DeviceRecord record) {
        throw new UnsupportedOperationException();
    }

    public void addShortcutSetting(ArrayList<String> functionIdList) {
        throw new UnsupportedOperationException();
    }

    public void addShowScreenLog(String functionId) {
        throw new UnsupportedOperationException();
    }

    public void addShowScreenLog(String functionId, ExecuteType from) {
        throw new UnsupportedOperationException();
    }

    public void addShowContentLog(ContentType type) {
        throw new UnsupportedOperationException();
    }

    public void addSearchLog(WebServiceType type) {
        throw new UnsupportedOperationException();
    }

    /**
     * Records the registered and the found devices; either array may be null.
     */
    public void setDeviceList(DeviceRecord[] registeredRecords, DeviceRecord[] unregisteredRecords) {
        throw new UnsupportedOperationException();
    }

    public void setActivityLogEnable(boolean enable) {
        throw new UnsupportedOperationException();
    }
}
