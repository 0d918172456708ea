/*
 * Builds usage events as JSON objects, queues them while the stored activity-log setting is on,
 * and uploads the queue through a single ordered executor. Each addEvent appends to mEvents and
 * schedules an upload. Each upload takes a snapshot of the queue together with the latest phone
 * settings and device list under the object's lock, posts it outside the lock, and on success
 * removes only the events in that snapshot. The same object lock guards mEvents, mMobileSetting
 * and mDeviceList between the calling threads and the uploader.
 */
package com.draratro.seconddisplay.common.activitylog;

import android.content.Context;
import android.os.Build;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.PreferencesStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import com.draratro.seconddisplay.common.unr.RequestThreads;

/**
 * Collects the application's usage events and, while the user has the activity log on, uploads
 * them to the activity-log server: each upload is one POST of a JSON object holding the phone's
 * id, its settings, the device list and the events not yet uploaded.
 */
public class ActivityLogClient {

    private static final String LOG_TAG = ActivityLogClient.class.getSimpleName();
    /** The log server's host:port, a system property with this default. */
    public static final String LOG_ADDRESS_PROPERTY = "seconddisplay.activitylog";
    private static final String DEFAULT_LOG_ADDRESS = "activitylog.draratro.com:80";
    private static final String LOG_PATH = "/activitylog";
    private static final int HTTP_TIMEOUT_MILLIS = 5000;

    private final Context mContext;
    private final String mDeviceId;
    private final PreferencesStorage mPreferencesStorage;
    /** The events recorded while the log is on and not uploaded yet. */
    private final List<JSONObject> mEvents = new ArrayList<JSONObject>();
    /**
     * The latest phone settings and device list. They are replaced, never queued, and each upload
     * sends whatever they hold at that moment.
     */
    private JSONObject mMobileSetting;
    private JSONObject mDeviceList;
    /** Uploads one at a time, in order. */
    private final ExecutorService mUploader = RequestThreads.newOrderedThread("activity-log");

    private ActivityLogClient(Context context, String deviceId) {
        mContext = context;
        mDeviceId = deviceId;
        mPreferencesStorage = new PreferencesStorage(context);
    }

    /**
     * Returns the log client for this phone, identified by deviceId.
     */
    public static ActivityLogClient getLogClient(Context context, String deviceId) {
        // Builds a new client on every call, holding the application context rather than an
        // activity; each client has its own queue and executor.
        return new ActivityLogClient(context.getApplicationContext(), deviceId);
    }

    public void addExecuteLog() {
        addEvent("execute", new JSONObject());
    }

    public void addStopLog() {
        addEvent("stop", new JSONObject());
    }

    /**
     * Only replaces the stored settings; nothing is uploaded until the next event or until the log
     * is turned on.
     */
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
            // Swapped under the lock, so an upload running at the same time sends either the old
            // or the new object whole.
            mMobileSetting = setting;
        }
        DevLog.d(LOG_TAG, "mobile setting: " + setting);
    }

    /**
     * Records the settings of the device; with no device (none connected) nothing is recorded.
     */
    public void addSettingInfo(DeviceRecord record) {
        if (record == null) {
            return;
        }
        // Starts from the uuid and modelName fields that the device list uses, then adds the
        // remote and gesture settings.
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
            // JSONArray keeps the list order, so the server receives the shortcut bar in its
            // order.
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
            // A null from is left out, not sent as a null value.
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

    /**
     * Turns the upload on or off and keeps the choice. Turned on, the phone's settings and device
     * list go to the server at once; turned off, the events not uploaded yet are dropped.
     */
    public void setActivityLogEnable(boolean enable) {
        // Stored first, so any event recorded from now on follows the new setting in addEvent.
        mPreferencesStorage.setActivityLogEnable(enable);
        DevLog.d(LOG_TAG, "activity log " + (enable ? "on" : "off"));
        if (enable) {
            // Posts even with an empty queue, which sends the current settings and device list at
            // once.
            upload();
        } else {
            synchronized (this) {
                // Only the queue is dropped; the settings and device list stay for the next time
                // the log is on.
                mEvents.clear();
            }
        }
    }

    /**
     * Writes event and time into the caller's details object itself, so that object must not be
     * reused for another event.
     */
    private void addEvent(String name, JSONObject details) {
        try {
            details.put("event", name);
            details.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        DevLog.d(LOG_TAG, "event: " + details);
        // The setting is read for every event. While it is off, an event goes to DevLog only and
        // is then lost.
        if (mPreferencesStorage.getActivityLogEnable()) {
            synchronized (this) {
                mEvents.add(details);
            }
            // One upload is scheduled per event. For example, if A and B are both queued before
            // the first upload runs, that upload posts [A, B], and the second posts an empty list
            // after they are removed.
            upload();
        }
    }

    /**
     * Posts what is not uploaded yet; events that fail to go stay for the next upload.
     */
    private void upload() {
        mUploader.execute(new Runnable() {
            public void run() {
                JSONObject log = new JSONObject();
                List<JSONObject> events;
                synchronized (ActivityLogClient.this) {
                    // A copy, so events added while the post runs are not part of this upload and
                    // stay queued for the next one.
                    events = new ArrayList<JSONObject>(mEvents);
                    try {
                        log.put("deviceId", mDeviceId);
                        log.put("mobileSetting", mMobileSetting);
                        log.put("deviceList", mDeviceList);
                        log.put("events", new JSONArray(events));
                    } catch (JSONException e) {
                        DevLog.stackTrace(e);
                    }
                }
                try {
                    post(log.toString());
                    synchronized (ActivityLogClient.this) {
                        // Removes only the events that were posted; events added during the post
                        // stay queued.
                        mEvents.removeAll(events);
                    }
                } catch (IOException e) {
                    // On failure the events stay queued, and each later upload sends them again
                    // along with newer ones.
                    DevLog.w(LOG_TAG, "upload failed: " + e);
                }
            }
        });
    }

    private static void post(String body) throws IOException {
        // Read on every post, so a change to the property takes effect on the next upload; the
        // scheme and path are added here.
        String address = System.getProperty(LOG_ADDRESS_PROPERTY, DEFAULT_LOG_ADDRESS);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://" + address + LOG_PATH).openConnection();
        try {
            connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, including other 2xx codes, counts as a failure and keeps
            // the events queued.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Shared by addSettingInfo and the device list, so both describe a device with the same uuid
     * and modelName keys.
     */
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
        // A null array gives an empty JSON array, so the upload always carries both keys.
        if (records != null) {
            for (DeviceRecord record : records) {
                array.put(describe(record));
            }
        }
        return array;
    }
}
