/*
 * Lets the user choose the widget type stored in the current device record. After the same
 * main-screen check used by other settings screens, it builds the list through
 * DeviceFunctionSettingsCommon, fills it from WidgetTypeConfig and checks the row of the stored
 * type. A click saves the new type id in the record, redraws the rows and sends an update
 * broadcast when any widget is placed. onDestroy writes the mobile setting log along with the
 * current device's settings.
 */
package com.draratro.seconddisplay.functions.settings;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.functions.settings.DeviceFunctionSettingsCommon.Type;
import com.draratro.seconddisplay.widget.WidgetProvider;
import com.draratro.seconddisplay.widget.WidgetType;

import java.util.List;

public class WidgetTypeActivity extends SettingsBaseActivity implements
        OnItemClickListener {
    private static final String TAG = WidgetTypeActivity.class.getSimpleName();

    private ListView mListView;
    private UnrClient mUnrClient;
    private DeviceRecord mDeviceRecord;
    private List<WidgetType> mListItem;
    private WidgetTypeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DevLog.l(TAG, "onCreate()");

        final MediaRemote mediaRemoteApp = (MediaRemote)getApplication();
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();

        } else {
            mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
            mDeviceRecord = StoreCommonInfo.getDeviceRecord();
            // Without a stored device record, no list is built and the screen stays empty.
            if (mDeviceRecord != null) {
                DeviceFunctionSettingsCommon common = new DeviceFunctionSettingsCommon(this, Type.WIDGET_TYPE, mDeviceRecord);
                mListView = common.createLayout();
                common.setNavibarHintBtn(getCurrentHelpType(), getSupportFragmentManager());

                mAdapter = new WidgetTypeAdapter(this, createListItem(), mDeviceRecord);
                mListView.setAdapter(mAdapter);
                mListView.setItemsCanFocus(false);
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mListView.setOnItemClickListener(this);

                int currentWidgetType = mDeviceRecord.getWidgetTypeId();
                DevLog.v(TAG, "currentWidgetType:" + currentWidgetType);

                // List positions are one higher than indices in mListItem; for example, the type
                // at index 0 is checked at list position 1.
                for (int i = 0; i < mListItem.size(); i++) {
                    DevLog.v(TAG, "mListItem.get(i):" + mListItem.get(i).getTypeId());
                    if (mListItem.get(i).getTypeId() == currentWidgetType) {
                        // The loop stops at the first matching type id; if none matches, no row is
                        // checked.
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

    private List<WidgetType> createListItem() {
        // This also sets mListItem as a side effect, which the check loop and onItemClick depend
        // on.
        mListItem = WidgetTypeConfig.getWidgetTypeList();
        return mListItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        boolean isChecked = mListView.isItemChecked(position);

        DevLog.d(TAG, ": onItemClick() called position:" + position +
                " isChecked:" + isChecked);

        // The position is shifted back by one to reach the list entry: position 1 selects index 0.
        mDeviceRecord.setWidgetTypeId(mListItem.get(position - 1).getTypeId());
        mUnrClient.saveDeviceRecord(mDeviceRecord);
        // The rows are drawn again, so that the check mark moves to the chosen type.
        mAdapter.updateData(mListItem, mDeviceRecord);

        updateWidget();
    }

    private void updateWidget() {
        Context context = getApplicationContext();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context,
                WidgetProvider.class));
        // The update broadcast is sent only when at least one widget of this provider is placed.
        if (appWidgetIds.length > 0) {
            Intent update = new Intent("com.draratro.seconddisplay.view.UPDATE_WIDGET");
            context.sendBroadcast(update);
        }
    }

    @Override
    public void onDestroy() {
        // The log is written before super.onDestroy runs.
        addActivityLog();

        super.onDestroy();
    }

    private void addActivityLog() {
        DevLog.i(TAG, "addActivityLog");
        ActivityLogClient activityLogClient = ((MediaRemote) getApplicationContext())
                .getActivityLogClient();

        activityLogClient.updateMobileSettingLog();

        // The settings log uses the UnrClient's current device record, not the record kept in
        // mDeviceRecord.
        DeviceRecord deviceRecord = ((MediaRemote) getApplicationContext())
                .getUnrClient().getCurrentDeviceRecord();
        activityLogClient.addSettingInfo(deviceRecord);
    }
}
