/*
 * Settings screen with one row that shows and flips the remote sync flag of the device record
 * taken from StoreCommonInfo. onCreate creates the list through DeviceFunctionSettingsCommon and
 * builds the row. A click inverts the flag, persists the record via UnrClient, and rebuilds the
 * row before handing it to the adapter. onDestroy records the settings in the activity log.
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

public class RemoteSyncActivity extends SettingsBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = RemoteSyncActivity.class.getSimpleName();

    private ListView mListView;
    private SyncItemCommonAdapter mAdapter;
    /**
     * Holds just one row. The adapter keeps a reference to this object, which createListItem
     * empties and refills.
     */
    private final ArrayList<SettingsItem> mListItem = new ArrayList<SettingsItem>(1);
    private UnrClient mUnrClient;
    private DeviceRecord mDeviceRecord;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content exists, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        DevLog.l(TAG, "onCreate()");

        MediaRemote mainApp = (MediaRemote)getApplication();
        // If the main app is gone, the app restarts and this activity finishes without setting any
        // field.
        if(!mainApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
        } else {
            mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
            mDeviceRecord = StoreCommonInfo.getDeviceRecord();

            // A null record skips the whole setup, including the click listener, so clicks never
            // reach a null record.
            if (mDeviceRecord != null) {
                DeviceFunctionSettingsCommon deviceFuncSetting = new DeviceFunctionSettingsCommon(this, DeviceFunctionSettingsCommon.Type.REMOTE_SYNC, mDeviceRecord);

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
        // Toggles the stored flag, so an enabled record becomes disabled and the reverse.
        boolean updatedValue = false;
        if (!mDeviceRecord.isRemoteSyncEnable()) {
            updatedValue = true;
        }

        DevLog.d(TAG, ": onItemClick() called position:" + position + " isChecked:" + updatedValue);
        mDeviceRecord.setRemoteSyncEnable(updatedValue);
        // Persisted first, so the rebuilt row shows the saved state.
        mUnrClient.saveDeviceRecord(mDeviceRecord);

        createListItem();
        mAdapter.updateData(mListItem);
    }

    /**
     * Empties the list before adding, so each call leaves exactly one item.
     */
    private void createListItem() {
        mListItem.clear();
        SettingsItem item = new SettingsItem();

        item.stringId = R.string.IDMR_TEXT_COMMON_REMOTE_SYNC_STRING;
        if (mDeviceRecord.isRemoteSyncEnable()) {
            item.value = getString(R.string.IDMR_TEXT_COMMON_ON_STRING);
        } else {
            item.value = getString(R.string.IDMR_TEXT_COMMON_OFF_STRING);
        }

        mListItem.add(item);
    }

    @Override
    public void onDestroy() {
        // The log entry is written before the superclass teardown. It uses UnrClient's current
        // record rather than mDeviceRecord.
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
