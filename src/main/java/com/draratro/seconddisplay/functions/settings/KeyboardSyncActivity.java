/*
 * Settings screen with a single row that shows and toggles keyboard sync for the device record
 * held in StoreCommonInfo. onCreate builds the layout through DeviceFunctionSettingsCommon and
 * fills the row. Each click flips the flag, saves the record through UnrClient and rebuilds the
 * row, so the adapter shows the new On/Off text. On destroy, settings go to the activity log using
 * the client's current device record.
 */
package com.draratro.seconddisplay.functions.settings;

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

import java.util.ArrayList;

public class KeyboardSyncActivity extends SettingsBaseActivity implements AdapterView.OnItemClickListener{

    private final static String TAG = KeyboardSyncActivity.class.getSimpleName();

    private ListView mListView;
    private SyncItemCommonAdapter mAdapter;
    /**
     * Capacity one, for the single row. The adapter receives this same list object, which is
     * refilled in place.
     */
    private final ArrayList<SettingsItem> mListItem = new ArrayList<SettingsItem>(1);
    private UnrClient mUnrClient;
    private DeviceRecord mDeviceRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and the layout build.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DevLog.l(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        MediaRemote mainApp = (MediaRemote)getApplication();
        // Without the main app, the app restarts and this screen finishes with its fields still
        // null.
        if(!mainApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
        } else {
            mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
            mDeviceRecord = StoreCommonInfo.getDeviceRecord();

            // With no record, no list or click listener is set up, so onItemClick cannot run
            // against a null record.
            if (mDeviceRecord != null) {
                DeviceFunctionSettingsCommon deviceFuncSetting = new DeviceFunctionSettingsCommon(this, DeviceFunctionSettingsCommon.Type.KEYBOARD_SYNC, mDeviceRecord);

                mListView = deviceFuncSetting.createLayout();
                deviceFuncSetting.setNavibarHintBtn(getCurrentHelpType(), getSupportFragmentManager());

                createListItem();
                mAdapter = new SyncItemCommonAdapter(this, mListItem);

                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The new value is the negation of the stored one; for example, stored false becomes true.
        boolean updatedValue = false;
        if (!mDeviceRecord.isKeyboardSyncEnable()) {
            updatedValue = true;
        }

        DevLog.d(TAG, ": onItemClick() called position:" + position + " isChecked:" + updatedValue);
        mDeviceRecord.setKeyboardSyncEnable(updatedValue);
        // Saved before the row is rebuilt, so the displayed text matches the persisted record.
        mUnrClient.saveDeviceRecord(mDeviceRecord);

        createListItem();
        mAdapter.updateData(mListItem);
    }

    /**
     * Clearing first keeps exactly one row however often this runs.
     */
    private void createListItem() {
        mListItem.clear();
        SettingsItem item = new SettingsItem();

        item.stringId = R.string.IDMR_TEXT_SETTINGS_SWITCH_KEYBOARD_SYNC_STRING;
        if (mDeviceRecord.isKeyboardSyncEnable()) {
            item.value = getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
        } else {
            item.value = getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
        }

        mListItem.add(item);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, including when onCreate finished early. It reads the
        // UnrClient current record, not mDeviceRecord.
        addActivityLog();
        super.onDestroy();
    }

    private void addActivityLog(){
        DevLog.i(TAG, "addActivityLog");
        ActivityLogClient client = ((MediaRemote)getApplicationContext()).getActivityLogClient();
        client.updateMobileSettingLog();

        DeviceRecord device_record = ((MediaRemote)getApplicationContext()).getUnrClient().getCurrentDeviceRecord();
        client.addSettingInfo(device_record);
    }
}
