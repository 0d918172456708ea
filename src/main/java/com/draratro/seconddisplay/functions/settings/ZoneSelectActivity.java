/*
 * Lets the user pick the zone stored in the current device record from a single-choice list, and
 * saves the choice through the client as soon as a row is tapped. onCreate builds the items (a
 * separator at index 0, then the zone names) and checks the row for the record's current zone.
 * onItemClick writes the tapped name back, saves the record and asks any placed widgets to
 * refresh. The zone read at start is kept so finish can report a change to the caller, and
 * onDestroy writes the settings to the activity log.
 */
package com.draratro.seconddisplay.functions.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.view.R;
import com.draratro.seconddisplay.widget.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a zone selection screen class.
 */
public class ZoneSelectActivity extends SettingsBaseActivity implements
        AdapterView.OnItemClickListener {

    /** TAG */
    private static final String TAG = ZoneSelectActivity.class.getSimpleName();
    /** List item */
    private List<String> mListItem;
    /** ListView */
    private ListView mListView;
    /** UnrClient */
    private UnrClient mUnrClient;
    /** DeviceRecord */
    private DeviceRecord mDeviceRecord;
    /** Extra string key */
    public static final String RESULT_SETTING_CHANGED = "changed_zone_settings";
    /**
     * Zone as it was when the screen opened, compared in finish; it stays null when no device
     * record exists, which makes finish skip that comparison.
     */
    private String mZoneSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so the no-title feature is set before any content view
        // is created, which requestWindowFeature requires.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        MediaRemote application = (MediaRemote) getApplication();
        // Without the main activity the shared state this screen reads is not set up, so the app
        // is restarted and the return keeps the rest of onCreate from running.
        if (!application.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
            return;
        }

        mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
        mDeviceRecord = StoreCommonInfo.getDeviceRecord();
        // Returning here leaves the screen with no list, so onItemClick cannot fire with a null
        // record.
        if (mDeviceRecord == null) {
            return;
        }
        mZoneSettings = mDeviceRecord.getStrZone();
        DeviceFunctionSettingsCommon dfs = new DeviceFunctionSettingsCommon(this,
                DeviceFunctionSettingsCommon.Type.ZONE_SELECT, mDeviceRecord);
        mListView = dfs.createLayout();

        dfs.setNavibarHintBtn(getCurrentHelpType(), getSupportFragmentManager());

        // createListItem also assigns mListItem, which the loop below and onItemClick read, so it
        // must run before them.
        mListView.setAdapter(new DeviceFunctionSettingsCommonAdapter(this, createListItem(), R.string.IDMR_TEXT_SETTINGS_SELECT_ZONE_MESSAGE_STRING));
        mListView.setItemsCanFocus(false);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        String currentZone = mDeviceRecord.getStrZone();

        DevLog.v(TAG, "currentZone:" + currentZone);
        // List view positions run one ahead of mListItem indices, the same offset onItemClick
        // undoes with position-1; for example, a current zone of "Zone2" is at index 2, so
        // position 3 is checked.
        for (int i = 0; i < mListItem.size(); i++) {
            DevLog.v(TAG, "mListItem.get(i):" + mListItem.get(i));
            if (mListItem.get(i).equals(currentZone)) {
                mListView.setItemChecked(i+1, true);
                break;
            }
        }

    }

    /**
     * Generated list items.
     * @return list items
     */
    private List<String> createListItem() {
        mListItem = new ArrayList<String>();
        mListItem.add(DeviceFunctionSettingsCommonAdapter.SEPARATOR_STRING);
        mListItem.add("Main Zone");
        mListItem.add("Zone2");
        return mListItem;
    }

    /**
     * Be called when the item is clicked.
     * @param parent the AdapterView where the click happened
     * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position the List of the view of the click position
     * @param id The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's name is read at position-1, so tapping position 2 stores "Main Zone".
        // It is saved right away rather than on exit, and the checked state is only logged.
        boolean currentChecked = mListView.isItemChecked(position);
        DevLog.d(TAG, ": onItemClick() called position:" + position + " isChecked:" + currentChecked);
        //set Data
        mDeviceRecord.setStrZone(mListItem.get(position-1));
        // save the device record in UnrClient
        mUnrClient.saveDeviceRecord(mDeviceRecord);
        updateWidget();
    }
    /**
     * A broadcast goes out only when at least one widget of this provider is placed; with none,
     * nothing is sent.
     */
    private void updateWidget() {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        ComponentName componentWidget = new ComponentName(this, WidgetProvider.class);
        int [] widgetids = widgetManager.getAppWidgetIds(componentWidget);
        if(widgetids.length > 0){
           Intent intent = new Intent("com.draratro.seconddisplay.view.UPDATE_WIDGET");
            sendBroadcast(intent);
        }
    }

    @Override
    public void finish() {

        // The result is set only when the zone changed, for example from "Main Zone" to "Zone2";
        // otherwise setResult is not called and the caller gets the default result.
        if (mZoneSettings != null && !mZoneSettings.equals(mDeviceRecord.getStrZone())) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean(RESULT_SETTING_CHANGED, true);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Logged before super.onDestroy. This also runs when onCreate returned early, which is why
        // the log code does not touch mDeviceRecord or the list.
        addActivityLog();
        super.onDestroy();
    }

    private void addActivityLog(){
        DevLog.i(TAG, "addActivityLog");
        ActivityLogClient activityLogClient = ((MediaRemote) getApplicationContext()).getActivityLogClient();
        activityLogClient.updateMobileSettingLog();
        // This reads the client's current record, which is the one the log records.
        DeviceRecord currentRecord = ((MediaRemote) getApplicationContext()).getUnrClient().getCurrentDeviceRecord();
        activityLogClient.addSettingInfo(currentRecord);
    }
}
