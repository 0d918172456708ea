/*
 * Shows the device's sub remote types as a single-choice list and saves whichever one is tapped at
 * once. onCreate takes the record from StoreCommonInfo and builds the rows with createListItem. It
 * then checks the row that matches the record's current sub remote type. onItemClick writes the
 * tapped value back to the record and saves it through UnrClient. finish compares the record with
 * the value captured at creation and reports a change to the caller as a boolean result extra.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.functions.remote.irccip.RemoteTypeConfig;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemoteTypeActivity extends SettingsBaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = RemoteTypeActivity.class.getSimpleName();
	/**
	 * Extra key that finish sets to true only when the sub remote type differs from its value at
	 * creation.
	 */
	public static final String RESULT_SETTING_CHANGED = "changed_remotetype_settings";
	private ListView mListView;
	private UnrClient mUnrClient;
	private DeviceRecord mDeviceRecord;
	/**
	 * Sub remote type as it was when the screen opened; finish compares against it.
	 */
	private String mSubRemoteType;
	/**
	 * Index 0 holds the separator. List view positions run one ahead of these indexes, as the +1
	 * in onCreate and the -1 in onItemClick show.
	 */
	private List<String> mListItem;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		DevLog.l(TAG, "onCreate()");
		MediaRemote app = (MediaRemote) getApplication();

		// On the restart path no record is loaded, so mDeviceRecord stays null and finish sets no
		// result.
		if (app.isMainExisting() == false) {
			MainActivity.restartApplication(this);
			finish();
		} else {
			// initialize
			mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
			mDeviceRecord = StoreCommonInfo.getDeviceRecord();

			// With no record, no layout or adapter is built.
			if (mDeviceRecord != null) {
				mSubRemoteType = mDeviceRecord.getSubRemoteType();

				// 外枠レイアウトの作成
				DeviceFunctionSettingsCommon layout =
						new DeviceFunctionSettingsCommon(this, DeviceFunctionSettingsCommon.Type.REMOTE_TYPE, mDeviceRecord);
				mListView = layout.createLayout();
				layout.setNavibarHintBtn(getCurrentHelpType(), getSupportFragmentManager());

				mListView.setAdapter(new DeviceFunctionSettingsCommonAdapter(this, createListItem(),
						R.string.IDMR_TEXT_SETTINGS_SELECT_REMOTE_TYPE_MESSAGE_STRING));
				mListView.setItemsCanFocus(false);
				mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				mListView.setOnItemClickListener(this);

				String currentRemoteType = mDeviceRecord.getSubRemoteType();
				DevLog.v(TAG, "currentRemoteType:" + currentRemoteType);

				// Example: for items [separator, "A", "B"] and a current type of "B", the match is
				// at index 2, so view position 3 is checked. With no match, no row is checked.
				for (int i = 0; i < mListItem.size(); i++) {
					DevLog.v(TAG, "mListItem.get(i):" + mListItem.get(i));
					if (mListItem.get(i).equals(currentRemoteType)) {
						mListView.setItemChecked(i + 1, true);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		DevLog.l(TAG, "onPause");
		super.onPause();
	}


	/**
	 * Also assigns mListItem, which the check loop in onCreate and onItemClick read, so it must
	 * run before either of them.
	 */
	private List<String> createListItem() {
		if (mDeviceRecord.isDemoDevice()) {
			mListItem = RemoteTypeConfig.getDemoRemoteTypeList("DemoPlayer");
		} else {
			// A copy: the separator added below must not go into the record's own list.
			mListItem = new ArrayList<String>(mDeviceRecord.getSubRemoteTypeList());
		}

		// Plain String.compareTo order, which is case-sensitive. For example, "RMT-B107P" and
		// "RMT-B107A" sort with the A entry first.
		Collections.sort(mListItem, new Comparator<String>() {
			@Override
			public int compare(final String object1, final String object2) {
				return object1.compareTo(object2);
			}
		});
		// Inserted after sorting, so the separator stays first whatever the entries are.
		mListItem.add(0, DeviceFunctionSettingsCommonAdapter.SEPARATOR_STRING);
		return mListItem;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		boolean isChecked = mListView.isItemChecked(position);

		DevLog.d(TAG, ": onItemClick() called position:" + position + " isChecked:" + isChecked);
		// The record is saved on every click, even when the row tapped is already the chosen one.
		mDeviceRecord.setSubRemoteType(mListItem.get(position - 1));
		mUnrClient.saveDeviceRecord(mDeviceRecord);
	}

	@Override
	public void finish() {
		// TextUtils.equals treats two nulls as equal. When nothing changed, setResult is not
		// called here and the result stays as it was.
		if(mDeviceRecord != null && !TextUtils.equals(mSubRemoteType, mDeviceRecord.getSubRemoteType())) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean(RESULT_SETTING_CHANGED, true);
			intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
		super.finish();
	}
}
