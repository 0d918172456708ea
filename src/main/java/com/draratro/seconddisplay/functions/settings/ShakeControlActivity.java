/*
 * Settings screen for shake control: an on/off row, a separator, and, while shake is enabled, one
 * row per shake command. Tapping the on/off row toggles the record's flag, and tapping a command
 * row stores that command. After each click the rows are rebuilt, pushed to the adapter, and the
 * record is saved through UnrClient. On destroy the current settings are logged through
 * ActivityLogClient.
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

import java.util.ArrayList;
import java.util.List;

public class ShakeControlActivity extends SettingsBaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = ShakeControlActivity.class.getSimpleName();
	
	/**
	 * View position of the on/off row, which is list index 0. View positions run one ahead of
	 * mListItem indexes.
	 */
	private static int SHAKE_SETTING_IDX = 1;
	private ListView mListView;
	private UnrClient mUnrClient;
	private DeviceRecord mDeviceRecord;
	
	private ShakeControlItemAdapter mAdapter;
	private List<String> mListItem;
	/**
	 * Set only by setCommandList, so command rows exist only while shake is enabled.
	 */
	private ArrayList<GestureControlCommand> mCommandIdList;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		MediaRemote app = (MediaRemote) getApplication();

		if (app.isMainExisting() == false) {
			MainActivity.restartApplication(this);
			finish();
		} else {
			// initialize
			mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
			mDeviceRecord = StoreCommonInfo.getDeviceRecord();

			if (mDeviceRecord != null) {
				// 外枠レイアウトの作成
				DeviceFunctionSettingsCommon layout = 
						new DeviceFunctionSettingsCommon(this, DeviceFunctionSettingsCommon.Type.SHAKE_CONTROL, mDeviceRecord);
				
				mListView = layout.createLayout();
				layout.setNavibarHintBtn(getCurrentHelpType(), getSupportFragmentManager());
				
				mAdapter = new ShakeControlItemAdapter(this, createListItem(),  mDeviceRecord);
				mListView.setAdapter(mAdapter);
				
				mListView.setOnItemClickListener(this);
				
			}
		}
	}

	private List<String> createListItem() {
		// A fresh list on each call, so rebuilding after a click never duplicates rows.
		mListItem = new ArrayList<String>();
		mListItem.add(ShakeControlItemAdapter.ON_OFF_STRING);
		mListItem.add(ShakeControlItemAdapter.SEPARATOR_STRING);

		// When shake is disabled the list holds only the on/off and separator rows.
		if (!mDeviceRecord.isShakeEnable()) {
			// 有効でない場合は、コマンドリストが不要
		} else {
			setCommandList();
		}
		return mListItem;
	}

	private void setCommandList() {
		mCommandIdList = ShakeControlConfig.getInstance().getCommandIdList();
		// The label language depends on the record's remote type and sub remote type, and one
		// choice covers every row.
		boolean isShowJapaneseString = ShakeControlConfig.getInstance().isShowJapaneseString(
				mDeviceRecord.getRemoteType(), mDeviceRecord.getSubRemoteType());

		for (GestureControlCommand shakeCommand : mCommandIdList) {
			if (isShowJapaneseString) {
				mListItem.add(shakeCommand.mStrJapanese);
			} else {
				mListItem.add(shakeCommand.mStrEnglish);
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		DevLog.d(TAG, ": onItemClick() called position:" + position);
		
		if (SHAKE_SETTING_IDX == position) {
			// The rows are rebuilt below, so command rows appear or disappear to match the new
			// flag.
			mDeviceRecord.setShakeEnable(!mDeviceRecord.isShakeEnable());
		} else {
			// The offset counts the rows before the commands, which is 2. Example: view position 3
			// is list index 2, and 3 - 1 - 2 gives command index 0.
			int OFFSET_ITEMLIST_AND_COMMANDLIST = mListItem.size() - mCommandIdList.size();
			String shakeCommand = mCommandIdList.get(
					position - 1 - OFFSET_ITEMLIST_AND_COMMANDLIST).mCommandStr;
			
			DevLog.d(TAG, "shakeCommand:" + shakeCommand);
			mDeviceRecord.setShakeCommand(shakeCommand);
		}
		// データ更新
		createListItem();
		mAdapter.updateData(mListItem, mDeviceRecord);
		
		mUnrClient.saveDeviceRecord(mDeviceRecord);
	}

	@Override
	public void onDestroy() {
		// Logs before the base class tears the activity down.
		addActivityLog();
		super.onDestroy();
	}

	private void addActivityLog() {
		DevLog.i(TAG, "addActivityLog");
		ActivityLogClient logClient = 
				((MediaRemote) getApplicationContext()).getActivityLogClient();
		logClient.updateMobileSettingLog();
		DeviceRecord record = 
				((MediaRemote) getApplicationContext()).getUnrClient().getCurrentDeviceRecord();
		// Logs the device record held by UnrClient, not this screen's mDeviceRecord.
		logClient.addSettingInfo(record);
	}

}
