/*
 * Builds the app-wide service objects once when the process starts, keeps them for the app's life,
 * and hands them out through getters. The order of onCreate matters: the UnrClient is created
 * first, because the activity log needs its device id and the share-component update reads its
 * device records. As the UnrClient's listener, the class re-checks whether any registered device
 * is sharable each time a device is added or removed, and on removal it also drops that device's
 * cached data and refreshes widgets. A locale receiver re-applies the localized demo model name
 * and refreshes the settings log.
 */
package com.draratro.seconddisplay;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.network.NetworkInterfaceManager;
import com.draratro.seconddisplay.common.social.SNClient;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.UnrDeviceListener;
import com.draratro.seconddisplay.functions.FunctionDatabaseManager;
import com.draratro.seconddisplay.functions.settings.SoundEffect;
import com.draratro.seconddisplay.functions.connect.DeviceThumbnailCache;
import com.draratro.seconddisplay.view.R;
import com.draratro.seconddisplay.widget.WidgetProvider;

public class MediaRemote extends Application implements UnrDeviceListener {

    /**
     * Created in onCreate and set to null in onTerminate, so its getter returns null after
     * termination.
     */
    private UnrClient mUnrClient;
    private ActivityLogClient mActivityLogClient;
    private static String LOG_TAG = MediaRemote.class.getSimpleName();
    /**
     * Only stores what callers pass to setMainExistence; nothing in this class sets it, so it
     * starts false.
     */
    private boolean mIsMainExisting;
    private FunctionDatabaseManager mFunctionDatabaseManager;

    private static final int FROYO_VERSION = Build.VERSION_CODES.FROYO;

	private SNClient mSNClient;
    /**
     * Like mIsMainExisting, a plain flag that only callers change.
     */
    private boolean mIsLauncherExisting;
    private NetworkInterfaceManager mNetworkInterfaceManager;

    // Disables HTTP keep-alive on Froyo and older versions.
    private void disableConnectionReuseIfNecessary() {

        // Build.VERSION.SDK holds the API level as a string, so it is parsed before being compared
        // with the Froyo level.
        int version = Integer.parseInt(android.os.Build.VERSION.SDK);
        DevLog.i("MediaRemote", "SDK Version: " + version);
        if (Integer.parseInt(Build.VERSION.SDK) <= FROYO_VERSION) {
            DevLog.d("MediaRemote", "set keep alive proerty false");
            // The property is read by HttpURLConnection, and onCreate sets it before any client
            // object is built.
            System.setProperty("http.keepAlive", "false");
        }
    }

    public UnrClient getUnrClient() {
        return mUnrClient;
    }

    public ActivityLogClient getActivityLogClient() {
        return mActivityLogClient;
    }
    
    public NetworkInterfaceManager getNetworkInterfaceManager() {
        return mNetworkInterfaceManager;
    }

    public void setMainExistence(boolean existence) {
        DevLog.d(LOG_TAG, "setMainExistance() existence:" + existence);
        mIsMainExisting = existence;
    }

    public boolean isMainExisting() {
        DevLog.d(LOG_TAG, "isMainExisting():" + mIsMainExisting);
        return mIsMainExisting;
    }

    public FunctionDatabaseManager getFunctionDatabaseManager() {
        return mFunctionDatabaseManager;
    }

    public SNClient getSNClient() {
        return mSNClient;
    }
    
    public void setLauncherExistence(boolean existence) {
        mIsLauncherExisting = existence;
    }
    
    public boolean isLauncherExisting() {
        return mIsLauncherExisting;
    }

    @Override
    public void onCreate() {
        DevLog.d(LOG_TAG, "onCreate");
        disableConnectionReuseIfNecessary();
        mNetworkInterfaceManager = new NetworkInterfaceManager(this);
        mUnrClient = new UnrClient(this);
        mUnrClient.setUnrDeviceListener(this);
        // The log client is keyed by the device id from the UnrClient, so the UnrClient must exist
        // first.
        mActivityLogClient = ActivityLogClient.getLogClient(this, mUnrClient.createDeviceId());
        mActivityLogClient.addExecuteLog();
        mActivityLogClient.updateMobileSettingLog();
        updateShareUrlEnabled();      
        mFunctionDatabaseManager = new FunctionDatabaseManager(this);
        // The name is a localized string, which is why the locale receiver sets it again when the
        // locale changes.
        mUnrClient.setDemoPlayerModelName(this.getString(R.string.IDMR_TEXT_FUNCTION_DEMO_MODE_STRING));
        // The filter and receiver are field initializers, so they exist before onCreate;
        // onTerminate unregisters them.
        registerReceiver(mLocaleChangeReceiver, mLocaleChangeFilter);
        mSNClient = new SNClient(this);
        // The sounds are loaded once, and play only while the stored setting has them on.
        SoundEffect.InitSound(this);
        SoundEffect.setSoundEffect(mUnrClient.getPreferencesStorage().getSoundEnable());
    }

    @Override
    public void onTerminate() {
        DevLog.d(LOG_TAG, "onTerminate");
        if (mActivityLogClient != null) {
            mActivityLogClient.addStopLog();
        }
        // Cleared so that getActivityLogClient returns null once the app has terminated.
        mActivityLogClient = null;
        if (mUnrClient != null) {
            mUnrClient.release();
        }
        mUnrClient = null;
        mFunctionDatabaseManager.close();
        SoundEffect.releaseSound();
        unregisterReceiver(mLocaleChangeReceiver);
    }

    /* Override Base Class(UnrDeviceListener) Functions */

    @Override
    public void onRegisterDevice(UnrClient client, DeviceRecord record) {
        DevLog.d(LOG_TAG, "onRegisterDevice");
        updateShareUrlEnabled();
    }

    @Override
    public void onUnregisterDevice(UnrClient client, DeviceRecord record) {
        DevLog.d(LOG_TAG, "onUnregisterDevice");
        updateShareUrlEnabled();
        // Cached data is keyed by the removed device's uuid: its thumbnail and its stored function
        // order are both dropped before the widgets refresh.
        DeviceThumbnailCache.remove(this, record.getUuid());
        mFunctionDatabaseManager.clearAllOrder(record.getUuid());
        updateWidget();
    }

    /**
     * Enables IntentReceiverActivity only while at least one registered device is sharable; with
     * no device records the loop finds nothing and the component is disabled.
     */
    private void updateShareUrlEnabled() {
        boolean enabled = false;
        for (DeviceRecord deviceRecord : mUnrClient.getDeviceRecords()) {
            if (IntentReceiverActivity.isSharableDevice(deviceRecord)) {
                enabled = true;
                break;
            }
        }
        DevLog.d(LOG_TAG, "updateShareUrlEnabled: " + enabled);

        int enabledSetting = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        PackageManager pm = getPackageManager();
        // DONT_KILL_APP changes the component state without stopping the running process.
        pm.setComponentEnabledSetting(new ComponentName(this, IntentReceiverActivity.class.getName()), enabledSetting, PackageManager.DONT_KILL_APP);
    }

    private void updateWidget() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] widget_ids = widgetManager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));
        // The update broadcast is sent only when at least one widget instance of WidgetProvider is
        // placed; zero ids means nothing is sent.
        if (widget_ids.length > 0) {
            Intent updateIntent = new Intent("com.draratro.seconddisplay.view.UPDATE_WIDGET");
            sendBroadcast(updateIntent);
        }
    }

    IntentFilter mLocaleChangeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

    private final BroadcastReceiver mLocaleChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // A null action is ignored before equals is called on it.
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                DevLog.d(LOG_TAG, "ACTION_LOCALE_CHANGED");
                mUnrClient.setDemoPlayerModelName(getString(R.string.IDMR_TEXT_FUNCTION_DEMO_MODE_STRING));
                mActivityLogClient.updateMobileSettingLog();
            }
        }
    };
}
