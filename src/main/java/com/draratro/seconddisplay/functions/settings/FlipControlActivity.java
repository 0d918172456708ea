/*
 * Screen where the user switches flip control on or off and picks the command it sends, for the
 * device record held by StoreCommonInfo. onCreate builds the shared layout through
 * DeviceFunctionSettingsCommon. It fills a FlipControlItemAdapter with an on/off row, a separator
 * and, only while flip is enabled, one row per command from FlipControlConfig. Each click changes
 * the record, rebuilds the items, pushes them to the adapter and saves the record through
 * UnrClient, and leaving the screen writes an activity log.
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

/**
 * フリップ操作設定Activity.
 */
public class FlipControlActivity extends SettingsBaseActivity
                                   implements AdapterView.OnItemClickListener {

    /** LOG出力用文字列. */
    private static final String TAG = FlipControlActivity.class.getSimpleName();
    /** フリップ設定位置index. */
    private static int FLIP_SETTING_IDX = 1;

    /** UnrClient. */
    private UnrClient mUnrClient;
    /** 基礎情報DB. */
    private DeviceRecord mDeviceRecord;
    /** ランチャーアイテムリスト. */
    private List<String> mListItem;
    /** ListView. */
    private ListView mListView;
    /** アダプタ. */
    private FlipControlItemAdapter mAdapter;
    /** フリップ項目コマンドListリスト. */
    private ArrayList<GestureControlCommand> mCommandIdList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Requested before createLayout sets the content view later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // If the main screen no longer exists, the app is restarted and this screen closes without
        // building anything, so the fields below stay null.
        if (!mediaRemoteApp.isMainExisting()) {
            // メイン画面が存在しない場合、アプリを再起動させる。
            MainActivity.restartApplication(this);
            finish();
        } else {
            mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
            mDeviceRecord = StoreCommonInfo.getDeviceRecord();
            if (mDeviceRecord != null) {
                // レイアウト生成
                DeviceFunctionSettingsCommon deviceFunctionSettings = new DeviceFunctionSettingsCommon(this,
                        DeviceFunctionSettingsCommon.Type.FLIP_CONTROL, mDeviceRecord);
                mListView = deviceFunctionSettings.createLayout();
                // Called after createLayout so the navigation bar exists and its right button,
                // cleared there, can be replaced by the help button.
                deviceFunctionSettings.setNavibarHintBtn(getCurrentHelpType(), getSupportFragmentManager());
                // ListViewにAdapterを設定.
                mAdapter = new FlipControlItemAdapter(this, createListItem(), mDeviceRecord);
                mListView.setAdapter(mAdapter);

                mListView.setOnItemClickListener(this);
            }
        }
    }

    /**
     * リスト項目生成.
     * @return　リスト項目
     */
    private List<String> createListItem() {
        // A new list is made on every call, and the caller hands it to the adapter through
        // updateData.
        mListItem = new ArrayList<String>();
        // On/Off設定のみは継続で追加.
        mListItem.add(FlipControlItemAdapter.ON_OFF_STRING);
        // These fixed items sit at adapter positions 0 and 1, which are ListView positions 1 and 2
        // once the header is counted.
        mListItem.add(FlipControlItemAdapter.SEPARATOR_STRING);

        // フリップ無効の場合はコマンド項目を追加せず終了。
         if (!mDeviceRecord.isFlipEnable()) {
             // With flip off only these two rows exist, so no command row can be clicked and
             // mCommandIdList is not read.
             return mListItem;
         }

        setCommandList();
        return mListItem;
    }

    /**
     * フリップ項目を設定.
     */
    private void setCommandList() {
        // コマンドリスト取得.
        mCommandIdList = FlipControlConfig.getInstance().getCommandIdList();

        // コマンドに表示するリモコン種別別の文字列に対応する処理
        boolean isShowJapaneseString = FlipControlConfig.getInstance().isShowJapaneseString(
                mDeviceRecord.getRemoteType(), mDeviceRecord.getSubRemoteType());
        // コマンドKeyリスト文字列をリスト項目にも追加
        for (GestureControlCommand flipCommand : mCommandIdList) {
            // The label language follows the device's remote type and sub type, and
            // FlipControlItemAdapter places its check mark by comparing these labels with
            // getStringFromCommand.
            if (isShowJapaneseString) {
                mListItem.add(flipCommand.mStrJapanese);
            } else {
                mListItem.add(flipCommand.mStrEnglish);
            }
        }
    }


    /**
     * リスト項目タッチ時の処理.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v,
                                final int position, final long id) {
        DevLog.d(TAG, ": onItemClick() called position:" + position);

        // FLIP_SETTING_IDX is 1 because the ListView header takes position 0 and ON_OFF_STRING
        // comes next; the separator at 2 is disabled and never arrives here.
        if (FLIP_SETTING_IDX == position) {
            // Toggle
            mDeviceRecord.setFlipEnable(!mDeviceRecord.isFlipEnable());
        } else {
            // Getting a command character string
            int OFFSET_ITEMLIST_AND_COMMANDLIST =
                    mListItem.size() - mCommandIdList.size();
            // The offset is the count of non-command items, 2, and one more is subtracted for the
            // header; for example, position 3 gives 3 - 1 - 2 = 0, the first command.
            String flipCommand =
                    mCommandIdList.get(position - 1 - OFFSET_ITEMLIST_AND_COMMANDLIST)
                    .mCommandStr;
            DevLog.d(TAG, "flipCommand:" + flipCommand);
            mDeviceRecord.setFlipCommand(flipCommand);
        }

        // Generate a list item again.
        createListItem();
        // Rebuilding after every click makes turning flip off remove the command rows and turning
        // it on add them; the adapter then redraws the on/off text and the check mark before the
        // record is saved.
        mAdapter.updateData(mListItem, mDeviceRecord);
        // DB update
        mUnrClient.saveDeviceRecord(mDeviceRecord);
    }

    @Override
    public void onDestroy() {
        // Add an activity log.
        addActivityLog();
        super.onDestroy();
    }

    /**
     * Generate an activity log.
     * アクテビティログ生成.
     */
    private void addActivityLog() {
        DevLog.i(TAG, "addActivityLog");

        // Reads the record from UnrClient instead of using mDeviceRecord, which stays null when
        // onCreate stopped early.
        ActivityLogClient logClient = ((MediaRemote) getApplicationContext()).getActivityLogClient();
        logClient.updateMobileSettingLog();
        DeviceRecord record = ((MediaRemote) getApplicationContext())
                .getUnrClient().getCurrentDeviceRecord();
        logClient.addSettingInfo(record);
    }
}
