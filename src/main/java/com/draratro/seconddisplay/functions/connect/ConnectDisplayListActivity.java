/*
 * Hosts the screen for choosing a display to attach as a sub device to the main device record from
 * StoreCommonInfo, and handles selection, settings and registration events coming from its
 * fragments. onCreate picks a demo or real list fragment. onDeviceSelected then either stores the
 * choice and finishes, or asks UnrClient to connect the sub device behind a progress dialog, with
 * an error dialog on failure. onClickSettings swaps in a settings fragment, and registration runs
 * in AddRegistrationActivity, whose OK result also closes this screen. finish saves the record
 * when present and compares it with the sub-device state captured in onCreate to flag a change to
 * the caller.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.functions.settings.SettingsFragment;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

public class ConnectDisplayListActivity extends FragmentActivity implements
        ConnectListFragment.OnDeviceSelectedListener, SettingsFragment.OnClickButtonInSettingsListener,
        OnClickSettingsListener {

    /**
     * Id passed to showDialog and removeDialog for connection failures; onCreateDialog builds the
     * error dialog for it.
     */
    private static final int DIALOG_ID_CONNECT_ERROR = 1;

    /**
     * Request code for AddRegistrationActivity; onActivityResult acts only when it comes back with
     * RESULT_OK.
     */
    private static final int REQUEST_ADD_REGIST_TV_ID = 200;

    /**
     * Extra key put into the result intent, set to true, when shouldNotifySettingChange reports a
     * change.
     */
    public static final String RESULT_SETTING_CHANGED = "changed_display_settings";

    private static final String TAG = ConnectDisplayListActivity.class.getSimpleName();

    private UnrClient mUnrClient;

    /**
     * Handle returned by connectSubDevice; the progress dialog's Back key passes it to
     * cancelThread to stop that connection.
     */
    private int mApiHandle;

    /**
     * Failure code from the last connect attempt, written before showDialog so onCreateDialog can
     * build the matching error dialog.
     */
    private Response.ResultCode mConnectError;

    private ProgressDialog mConnectDialog;

    private ConnectListFragment mConnectListFragment;

    private DeviceRecord mDeviceRecord;

    /**
     * Sub-device enabled flag as it was in onCreate; shouldNotifySettingChange compares it with
     * the record's value at finish.
     */
    private boolean mIsSubDeviceEnable;

    /**
     * Sub device as it was in onCreate, compared by reference at finish to detect a different
     * choice.
     */
    private DeviceRecord mSubDeviceRecord;

    private NavigationBar mTitleBar;

    /**
     * OTHER means no help button; onCreate may overwrite it from the intent, and it becomes null
     * when the extra is absent.
     */
    private HelpDialogFragment.HelpType mHelpType = HelpDialogFragment.HelpType.OTHER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        MediaRemote mediaRemoteApp = ((MediaRemote) getApplication());

        // Without the main app state the activity restarts the app and finishes before any setup,
        // so mDeviceRecord stays null and finish skips saving.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            mUnrClient = ((MediaRemote) getApplication()).getUnrClient();

            setContentView(R.layout.connect_base);
            mTitleBar = (NavigationBar) findViewById(R.id.navigation_bar);

            mDeviceRecord = StoreCommonInfo.getDeviceRecord();

            // With no stored device record no fragment is added and the frame stays empty.
            if (mDeviceRecord != null) {
                mSubDeviceRecord = mDeviceRecord.getSubDevice();

                mIsSubDeviceEnable = mDeviceRecord.isSubDeviceEnable();

                // A demo device gets the demo list fragment; every other device gets the real
                // display list.
                if (mDeviceRecord.isDemoDevice()) {
                    mConnectListFragment = new ConnectDemoDisplayListFragment();
                } else {
                    mConnectListFragment = new ConnectDisplayListFragment();
                }
                replaceFragment();

                Intent intent = getIntent();
                if (intent != null) {
                    // The help type travels as a serializable extra keyed by SettingsFragment's
                    // simple class name.
                    mHelpType = (HelpDialogFragment.HelpType) intent
                            .getSerializableExtra(SettingsFragment.class.getSimpleName());
                    DevLog.d(TAG, ">> HelpType : " + mHelpType);
                }
            }
        }
    }

    @Override
    public void onResume() {
        DevLog.l(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        DevLog.l(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onAttachedToWindow() {
        DevLog.l(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

        // The hint button is shown only for a non-null help type other than OTHER; otherwise the
        // right button is cleared.
        if (mHelpType != null && !HelpDialogFragment.HelpType.OTHER.equals(mHelpType)) {
            mTitleBar.setImageButton(NavigationBar.ButtonPlace.RIGHT, R.drawable.ic_navibar_hint,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpDialogFragment helpFragment
                    = new HelpDialogFragment(mHelpType, mDeviceRecord);
                    // The dialog is shown through the list fragment's manager and gets the main
                    // device record for its content.
                    helpFragment.show(mConnectListFragment.getFragmentManager(), "help_dialog");
                }
            }, false);
        } else {
            mTitleBar.setButton(NavigationBar.ButtonPlace.RIGHT, null, null);
        }
    }

    private void replaceFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Not added to the back stack, unlike the settings fragment in onClickSettings, so Back
        // leaves the activity instead of emptying the frame.
        ft.replace((R.id.fragment_frame), mConnectListFragment).commit();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ID_CONNECT_ERROR:
            // Uses the SUB error sequence and hands the list fragment to the dialog along with the
            // stored failure code.
            dialog = ConnectDeviceError.createDialog(this,
                    ConnectDeviceWrapper.ConnectDeviceWrapperNotify.ErrorSequence.SUB, mConnectError,
                    mConnectListFragment);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public void onDeviceSelected(int deviceType, DeviceRecord deviceRecord) {
        DevLog.d(TAG, ": onDeviceSelected() deviceType:" + deviceType);

        // 0: connected display, 1: registered display
        if (deviceType == 0) {
            // A demo device never connects; the activity just finishes with RESULT_OK.
            if (mDeviceRecord.isDemoDevice()) {
                setResult(RESULT_OK);
                finish();
            } else if (mUnrClient.getCurrentDeviceRecord() != mDeviceRecord) {
                DevLog.d(TAG, "not connect to sub device because main device is NOT connected");
                mDeviceRecord.setSubDevice(deviceRecord);
                setResult(RESULT_OK);
                finish();
            } else {
                connectToRegisteredDevice(mDeviceRecord, deviceRecord);
            }
        } else if (1 == deviceType) {
            // Type 1 keeps the chosen record in StoreCommonInfo and then opens registration for
            // it.
            StoreCommonInfo.setSubDeviceRecord(deviceRecord);
            startRegistration();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DevLog.l(TAG, "onActivityResult() resultCode " + resultCode);

        // Only a successful registration closes this screen as well; a cancelled one leaves the
        // list showing.
        if (requestCode == REQUEST_ADD_REGIST_TV_ID && resultCode == RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClickButtonInSettings(int buttonType) {
        DevLog.d(TAG, ": onSettingsButtonSelected() buttonType: " + buttonType);

        switch (buttonType) {
        // Only the register button is handled; any other type is logged as unknown and ignored.
        case REGISTER_BUTTON:
            startRegistration();
            break;

        default:
            DevLog.e(TAG, "unknown onSettingsButtonSelected() buttonType: " + buttonType);
            break;
        }
    }

    @Override
    public void onClickSettings(int deviceType, DeviceRecord deviceRecord) {

        DevLog.d(TAG, " onClickSettings() deviceType:" + deviceType);

        // Type 0 rows open no settings; every other type stores the record and shows
        // SettingsFragment for it.
        if (deviceType != 0) {
            StoreCommonInfo.setSubDeviceRecord(deviceRecord);
            SettingsFragment settingsFragment = new SettingsFragment();
            settingsFragment.setDeviceRecord(deviceRecord);

            // Type 1 opens settings in the unregistered-device-info mode; other nonzero types keep
            // the fragment's default mode.
            if (1 == deviceType) {
                Bundle bundle = new Bundle();
                bundle.putInt(SettingsFragment.LAUNCH_MODE_KEY, SettingsFragment.LAUNCH_MODE_UNREGISTERED_DEVICE_INFO);
                settingsFragment.setArguments(bundle);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // On the back stack so Back returns to the display list instead of leaving the
            // activity.
            ft.addToBackStack(null);
            ft.replace((R.id.fragment_frame), settingsFragment).commit();
        }
    }

    private void startRegistration() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("connect_display", true);

        Intent intent = new Intent(this, AddRegistrationActivity.class);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_ADD_REGIST_TV_ID);
    }

    private void connectToRegisteredDevice(DeviceRecord parentDeviceRecord,
            DeviceRecord subDeviceRecord) {
        DevLog.d(TAG, "connectToRegisteredDevice() called");

        // The connection runs asynchronously; the returned handle is kept for cancelling and the
        // result arrives in the callback below.
        mApiHandle = this.mUnrClient.connectSubDevice(parentDeviceRecord, subDeviceRecord,
                new UnrClient.ConnectDeviceNotify() {
            @Override
            public void onConnectDeviceNotify(boolean sameDevice,
                    final Response.ResultCode resultCode) {
                DevLog.d(TAG, "onConnectDeviceNotify() resultCode:" + resultCode);

                // Success closes the screen; on failure the old dialog is removed first, because
                // showDialog reuses a cached dialog that would still hold the previous error code.
                if (Response.ResultCode.OK == resultCode) {
                    finish();
                } else {
                    mConnectError = resultCode;
                    removeDialog(DIALOG_ID_CONNECT_ERROR);
                    showDialog(DIALOG_ID_CONNECT_ERROR);
                }

                // The progress dialog is dismissed on both success and failure.
                mConnectDialog.dismiss();
            }

            @Override
            public void onCancelNotify() {
                DevLog.d(TAG, "connectToRegisteredDevice: onCancelNotify() called");

                mConnectDialog.dismiss();
            }
        });

        // A new progress dialog is built only when none is showing, so repeated selections do not
        // stack dialogs.
        if (mConnectDialog == null || !mConnectDialog.isShowing()) {
            mConnectDialog = new ProgressDialog(this);
            mConnectDialog.setMessage(getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING)
                    .toString());
            mConnectDialog.setIndeterminate(true);
            mConnectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    // Back cancels the connection by handle and switches the message to the cancel
                    // text; it is consumed, and with setCancelable(false) the dialog stays up
                    // until onCancelNotify dismisses it.
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        DevLog.d(TAG, "onKey: KEYCODE_BACK");
                        mUnrClient.cancelThread(mApiHandle);
                        mConnectDialog.setMessage(getText(
                                R.string.IDMR_TEXT_COMMON_CANCEL_STRING)
                                .toString());
                        consumed = true;
                    }
                    return consumed;
                }
            });

            mConnectDialog.setCancelable(false);
            mConnectDialog.show();
        }
    }

    @Override
    public void finish() {
        DevLog.l(TAG, "finish()");

        // The display choice and the on/off switch are kept with the device.
        if (mDeviceRecord != null) {
            // Every finish path with a record saves it, including the demo path and the path where
            // only the selection was recorded.
            mUnrClient.saveDeviceRecord(mDeviceRecord);
        }

        // The result is RESULT_OK either way; only a detected change adds the changed flag so the
        // caller can refresh.
        if (shouldNotifySettingChange()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean(RESULT_SETTING_CHANGED, true);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }

        super.finish();
    }

    /**
     * Notifies when, at finish, the feature is on with a different sub device than at start, was
     * on and is now off with a sub device set, or was off and is now on with a sub device set.
     * Example: start off with no sub device, user turns it on and picks display A: the first test
     * sees A != null and returns true; turning it on without picking leaves the sub device null,
     * and all three tests fail.
     */
    private boolean shouldNotifySettingChange() {
        boolean shouldNotify = false;
        if (mDeviceRecord != null) {
            boolean isSubDeviceEnable = mDeviceRecord.isSubDeviceEnable();
            DeviceRecord currentSubDevice = mDeviceRecord.getSubDevice();
            if (((isSubDeviceEnable && (mSubDeviceRecord != currentSubDevice))) ||
                    (mIsSubDeviceEnable && (currentSubDevice != null
                            && !isSubDeviceEnable)) ||
                    (!mIsSubDeviceEnable && isSubDeviceEnable && (currentSubDevice != null))) {
                shouldNotify = true;
            }
        }

        return shouldNotify;
    }
}
