package com.draratro.seconddisplay.common.activitylog;

import android.content.Context;
import android.os.Build;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects the application's usage events and uploads them to the activity-log server.
 */
public class ActivityLogClient {

    private static final String LOG_TAG = ActivityLogClient.class.getSimpleName();
    private static ActivityLogClient sLogClient;

    private final Context mContext;
    private final String mDeviceId;
    private final List<JSONObject> mEvents = new ArrayList<JSONObject>();
    private JSONObject mMobileSetting;
    private JSONObject mDeviceList;

    private ActivityLogClient(Context context, String deviceId) {
        mContext = context;
        mDeviceId = deviceId;
    }

    /**
     * Returns the log client for this phone, identified by deviceId.
     */
    public static synchronized ActivityLogClient getLogClient(Context context, String deviceId) {
        if (sLogClient == null || !sLogClient.mDeviceId.equals(deviceId)) {
            sLogClient = new ActivityLogClient(context.getApplicationContext(), deviceId);
        }
        return sLogClient;
    }

    public void addExecuteLog() {
        addEvent("execute", new JSONObject());
    }

    public void addStopLog() {
        addEvent("stop", new JSONObject());
    }

    public void updateMobileSettingLog() {
        JSONObject setting = new JSONObject();
        try {
            setting.put("deviceId", mDeviceId);
            setting.put("model", Build.MODEL);
            setting.put("osVersion", Build.VERSION.RELEASE);
            setting.put("locale", Locale.getDefault().toString());
            setting.put("package", mContext.getPackageName());
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        synchronized (this) {
            mMobileSetting = setting;
        }
        DevLog.d(LOG_TAG, "mobile setting: " + setting);
    }

    public void addSettingInfo(DeviceRecord record) {
        JSONObject details = describe(record);
        try {
            details.put("remoteType", record.getRemoteType());
            details.put("subRemoteType", record.getSubRemoteType());
            details.put("shake", record.isShakeEnable());
            details.put("flip", record.isFlipEnable());
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        addEvent("settingInfo", details);
    }

    /**
     * Records the functions on the shortcut bar of the connected device, in their order.
     */
    public void addShortcutSetting(ArrayList<String> functionIdList) {
        JSONObject details = new JSONObject();
        try {
            details.put("functions", new JSONArray(functionIdList));
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        addEvent("shortcutSetting", details);
    }

    public void addShowScreenLog(String functionId) {
        addShowScreenLog(functionId, null);
    }

    /**
     * Records that a function's screen was shown; from is where it was started, null when the
     * app itself opened it.
     */
    public void addShowScreenLog(String functionId, ExecuteType from) {
        JSONObject details = new JSONObject();
        try {
            details.put("function", functionId);
            if (from != null) {
                details.put("from", from.name());
            }
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        addEvent("showScreen", details);
    }

    public void addShowContentLog(ContentType type) {
        addTypedEvent("showContent", type.name());
    }

    public void addSearchLog(WebServiceType type) {
        addTypedEvent("search", type.name());
    }

    private void addTypedEvent(String name, String type) {
        JSONObject details = new JSONObject();
        try {
            details.put("type", type);
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        addEvent(name, details);
    }

    /**
     * Records the registered and the found devices; either array may be null.
     */
    public void setDeviceList(DeviceRecord[] registeredRecords, DeviceRecord[] unregisteredRecords) {
        JSONObject list = new JSONObject();
        try {
            list.put("registered", describe(registeredRecords));
            list.put("unregistered", describe(unregisteredRecords));
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        synchronized (this) {
            mDeviceList = list;
        }
        DevLog.d(LOG_TAG, "device list: " + list);
    }

    public void setActivityLogEnable(boolean enable) {
        throw new UnsupportedOperationException();
    }

    private synchronized void addEvent(String name, JSONObject details) {
        try {
            details.put("event", name);
            details.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        mEvents.add(details);
        DevLog.d(LOG_TAG, "event: " + details);
    }

    private static JSONObject describe(DeviceRecord record) {
        JSONObject device = new JSONObject();
        try {
            device.put("uuid", record.getUuid());
            device.put("modelName", record.getModelName());
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        return device;
    }

    private static JSONArray describe(DeviceRecord[] records) {
        JSONArray array = new JSONArray();
        if (records != null) {
            for (DeviceRecord record : records) {
                array.put(describe(record));
            }
        }
        return array;
    }
}
