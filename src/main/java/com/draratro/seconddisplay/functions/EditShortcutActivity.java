/*
 * Lets the user edit the shortcut functions of the stored device. onCreate restarts the app and
 * finishes if the main screen is gone. Otherwise it builds a priority-sorted FunctionList from the
 * DeviceRecord. When the device supports the web-service-list action, a background AsyncTask
 * appends web services before onLoadFunctions sets up the ShortcutBar and swaps in an
 * EditFunctionFragment. A failed load shows EditErrorDialogFragment, whose dismissal goes back,
 * and onDestroy logs the saved function order, cancels the load and clears the bar.
 */
package com.draratro.seconddisplay.functions;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.ActionType;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.WebServiceItem;
import com.draratro.seconddisplay.common.unr.WebServiceList;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.functions.settings.SettingsFragment;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

public class EditShortcutActivity extends FragmentActivity implements
        EditErrorDialogFragment.OnEditErrorListener {

    private static final String TAG = EditShortcutActivity.class.getSimpleName();

    /**
     * Shared by every instance and set in onCreate whenever a device record is present, whether or
     * not anything is then changed; the first isShortcutEdited call clears it, so only one caller
     * sees true per opening.
     */
    private static boolean sShortcutEdited = false;
    // Returns whether the shortcuts were edited and clears the flag.
    static boolean isShortcutEdited() {
        boolean edited = false;
        if (sShortcutEdited) {
            sShortcutEdited = false;
            edited = true;
        }
        return edited;
    }


    /**
     * Kept as OTHER only when there is no launching intent; otherwise it is taken from the extra
     * keyed by the settings fragment's simple class name and passed to EditFunctionFragment.
     */
    private HelpDialogFragment.HelpType mHelpType = HelpDialogFragment.HelpType.OTHER;

    private DeviceRecord mDeviceRecord;
    private EditFunctionFragment mEditFragment;
    private ShortcutBar mShortcutBar;
    /**
     * True only between onResume and onPause; the load result checks it so the error dialog is not
     * shown while paused, when showing a dialog fragment after state is saved can throw.
     */
    private boolean mActive;
    /**
     * Held so onDestroy can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, Boolean> mLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DevLog.l(TAG, "onCreate");
        setContentView(R.layout.edit_shortcut);

        final MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // When the main screen does not exist, the app is restarted and this screen finishes
        // without loading anything. That leaves mDeviceRecord and mShortcutBar null, which
        // onDestroy and addActivityLog check for.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                mHelpType = (HelpDialogFragment.HelpType) intent.getSerializableExtra(SettingsFragment.class.getSimpleName());
            }
            mShortcutBar = (ShortcutBar) findViewById(R.id.shortcut_bar);
            mDeviceRecord = StoreCommonInfo.getDeviceRecord();
            // With no stored record nothing is loaded, the fragment frame stays empty and the
            // edited flag is not set.
            if (mDeviceRecord != null) {
                final FunctionList functionList = new FunctionFactory(this).create(mDeviceRecord);
                // Sorting happens here, before the background load appends any web service items,
                // so those come after the sorted entries.
                functionList.sortByPriority();
                initFunctionList(functionList);
                sShortcutEdited = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mActive = true;
        DevLog.l(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        mActive = false;
    }

    private void initFunctionList(final FunctionList functionList) {
        final UnrClient unrClient = ((MediaRemote) getApplicationContext())
                .getUnrClient();
        // Devices without the web-service-list action skip the network and open the editor at once
        // with only the local functions.
        if (mDeviceRecord.isSupportAction(ActionType.GET_WEB_SERVICE_LIST)) {
            mLoadTask = new AsyncTask<Void, Void, Boolean>() {

                private View mProgress;

                @Override
                protected void onPreExecute() {
                    mProgress = findViewById(android.R.id.progress);
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on a worker thread, where every icon and setting-style download
                    // happens; functionList is filled here and reaches the UI only in
                    // onPostExecute.
                    return loadWebFunctionList(unrClient.getWebServiceList(),
                            functionList);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    mProgress.setVisibility(View.GONE);
                    // False when the service list is null or any single download failed; the
                    // editor is then not opened, though the items already added stay in
                    // functionList.
                    if (result) {
                        onLoadFunctions(true, functionList);
                    } else {
                        DevLog.i(TAG, "mActive: " + mActive);
                        if (mActive) {
                            EditErrorDialogFragment
                                    .show(getSupportFragmentManager());
                        }
                    }
                }
            }.execute();

        } else {
            onLoadFunctions(true, functionList);
        }
    }

    private void onLoadFunctions(boolean editEnabled,
                                 final FunctionList functionList) {
        String uuid = mDeviceRecord.getUuid();
        // Str remote devices keep one shortcut set per zone: uuid "abc" with zone "2" gives the
        // key "abc_2".
        if (DeviceConfig.isStrRemoteDevice(mDeviceRecord.getRemoteType())) {
            uuid += "_" + mDeviceRecord.getStrZone();
        }
        mShortcutBar.initialize(uuid, functionList, editEnabled);
        mEditFragment = new EditFunctionFragment(functionList, mShortcutBar, mHelpType);
        DevLog.i(TAG, "device record: " + mDeviceRecord.getName());
        replaceFragment();
    }

    private void replaceFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Allows state loss because this runs from the load's onPostExecute, which can come after
        // the activity state was saved.
        ft.replace(R.id.edit_fragment_frame, mEditFragment).commitAllowingStateLoss();
    }

    /**
     * Returns false at once for a null list. Otherwise it appends one FunctionItem per service
     * except "cers:help", even when that item's downloads fail. The result turns false only when a
     * non-empty style URL or non-empty icon list yields nothing; an empty URL or empty icon list
     * is not an error.
     */
    private boolean loadWebFunctionList(WebServiceList webServiceList,
                                        final FunctionList functionList) {
        if (webServiceList == null) {
            DevLog.w(TAG, "web service doesn't exist");
            return false;
        }

        boolean noError = true;
        for (WebServiceItem serviceItem : webServiceList) {
            final String id = serviceItem.getId();
            DevLog.d(TAG, "add web service : id = " + id);
            if (id != null && id.equals("cers:help")) {
                continue;
            }
            final String styleUrl = serviceItem.getSettingStyleUrl();
            final ArrayList<WebControlBar.SettingStyleItem> settingStyleList = WebServiceDownloader.downloadSettingStyle(styleUrl);
            if (!TextUtils.isEmpty(styleUrl) && settingStyleList == null) {
                DevLog.d(TAG, "download setting style failed");
                noError = false;
            }

            int priority = serviceItem.getPriority();
            // A priority of Integer.MAX_VALUE becomes 2500 before the item is built; a priority of
            // 10 stays 10.
            if (priority == Integer.MAX_VALUE) {
                priority = 2500;
            }

            final ArrayList<WebServiceItem.ServiceIcon> iconUrlList = serviceItem.getServiceIconList();
            final Drawable iconDrawable = WebServiceDownloader.downloadIcon(iconUrlList);
            if ((iconUrlList != null && !iconUrlList.isEmpty())  && iconDrawable == null) {
                DevLog.d(TAG, "download icon failed");
                noError = false;
            }

            final FunctionItem function = new FunctionItem(
                    id, serviceItem.getTitle(), iconDrawable,
                    priority, serviceItem.getServiceUrl(), false);
            functionList.add(function);
        }

        return noError;
    }

    @Override
    public void onDestroy() {
        addActivityLog();
        super.onDestroy();
        if (mLoadTask != null) {
            // cancel(false) does not interrupt a doInBackground already running, but a cancelled
            // AsyncTask delivers onCancelled instead of onPostExecute, so no fragment swap or
            // error dialog follows.
            mLoadTask.cancel(false);
        }
        if (mShortcutBar != null) {
            // Clears the bar's tab views and drops the reference; a bar left null by an early
            // finish is skipped.
            mShortcutBar.clearTabViewMap();
            mShortcutBar = null;
        }
    }

    @Override
    public void onDismiss() {
        onBackPressed();
    }

    private void addActivityLog() {
        DevLog.i(TAG, "addActivityLog");
        final ActivityLogClient logClient = ((MediaRemote) getApplicationContext()).getActivityLogClient();
        final FunctionDatabaseManager functionDatabaseManager = ((MediaRemote) getApplicationContext()).getFunctionDatabaseManager();
        if (mDeviceRecord != null) {
            final String uuid = mDeviceRecord.getUuid();
            functionDatabaseManager.getOrderedFunctions(uuid, new FunctionDatabaseManager.FunctionDatabaseListener() {
                @Override
                public void onLoadOrderedFunctions(ArrayList<String> orderedFunctions) {
                    if (orderedFunctions != null) {
                        DevLog.i(TAG, "add shortcut setting list");
                        DevLog.i(TAG, "list size: " + orderedFunctions.size());
                        for (String functionItem : orderedFunctions) {
                            DevLog.i(TAG, "functionItem: " + functionItem);
                        }
                        if (logClient != null) {
                            logClient.addShortcutSetting(orderedFunctions);
                        }
                    } else {
                        DevLog.i(TAG, "not list");
                    }
                }
            });
        }
    }
}
