/*
 * Lets the user pick a device to connect to, register a new one or open its settings, using a
 * device list fragment hosted in one frame. Choosing a registered device starts an asynchronous
 * connect through ConnectDeviceWrapper while a progress dialog is shown. Success writes
 * activity-log entries and opens the launcher. Failure first stores the result code, error
 * sequence and device record in fields, because onCreateDialog builds the error and Wake on LAN
 * dialogs from them. The Wake on LAN path sends a packet and then reconnects, or retries a bounded
 * number of times. The back key on a progress dialog cancels the work in flight and, on one
 * platform level, starts a timer that offers to finish.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.UnrClient.SendWolPacketNotify;
import com.draratro.seconddisplay.functions.FunctionDatabaseManager;
import com.draratro.seconddisplay.functions.FunctionDatabaseManager.FunctionDatabaseListener;
import com.draratro.seconddisplay.functions.connect.ConnectDeviceWrapper.ConnectDeviceWrapperNotify;
import com.draratro.seconddisplay.functions.connect.ConnectDeviceWrapper.ConnectDeviceWrapperNotify.ErrorSequence;
import com.draratro.seconddisplay.functions.settings.SettingsFragment;
import com.draratro.seconddisplay.util.dialog.NetworkSettingConfirmationDialog;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the connect activity.
 *
 */
public class ConnectActivity extends FragmentActivity implements ConnectListFragment.OnDeviceSelectedListener,
                                                                 SettingsFragment.OnClickButtonInSettingsListener,
                                                                 OnClickSettingsListener,
                                                                 ConnectDeviceError.OnErrorDialogDismissListener,
                                                                 NetworkSettingConfirmationDialog.OnNetworkInterfaceUpdateListener,
                                                                 DemoModeDialogFragment.OnDemoModeSelectedListener
{

    /**
     * Created in onCreate and cleared in onDestroy. onBackPressed and onPositiveButtonClick check
     * it for null before use.
     */
    private ConnectDevicesListFragment mConnectDevicesListFragment;

    private static final String TAG = ConnectActivity.class.getSimpleName();

    /** Flag : whether device enable is selected.
     *
     */
    private boolean mIsSelected = false;
    /**
     * Started by the cancel key on the progress dialog and cancelled when a cancel notify arrives,
     * another cancel key starts a new one or the activity is destroyed; if it is never cancelled,
     * it opens the confirm-finish dialog.
     */
    private Timer mKillTimer;
    /** Request code : add registration */
    private static final int REQUEST_ADD_REGIST_ID = 100;
    /**
     * IDs for the managed dialogs that onCreateDialog builds. showDialog reuses a cached dialog
     * per ID unless removeDialog dropped it first.
     */
    private static final int DIALOG_ID_FINISH          = 0;
    private static final int DIALOG_ID_CONNECT_ERROR   = 1;
    private static final int DIALOG_ID_WOL             = 2;
    private static final int DIALOG_ID_WOL_ERROR       = 3;
    private static final int DIALOG_ID_APPLICATION_ERROR = 4;
    private static final int DIALOG_ID_CONFIRM_FINISH = 5;
    private static final int DIALOG_ID_NETWORK_SETTINGS = 6;

    /**
     * Retries after a Wake on LAN packet. startConnectRetry(dev, 5) counts 5, 4, 3, 2, 1, 0 on
     * failures, so there are up to six connect attempts before the startup-failure dialog appears.
     */
    private static final int CONNECT_RETRY_LIMIT    = 5;
    /**
     * Milliseconds, so the confirm-finish dialog opens 10 seconds after a cancel key if no cancel
     * notify arrives first.
     */
    private static final int KILL_TIMER_WAIT_TIME   = 10000;
    private ProgressDialog mConnectDialog;
    private UnrClient mUnrClient;
    /**
     * Last connect failure. It is read by the connect-error dialog and by onErrorDialogDismiss, so
     * it must be set before showDialog(DIALOG_ID_CONNECT_ERROR).
     */
    private Response.ResultCode mConnectError;
    private ErrorSequence mErrorSequence;
    private DeviceRecord mConnectErrorDeviceRecord;
    /** handle ID called API */
    private int mApiHandle;

    /** Flag : Whether registration is finished */
    private boolean mIsRegistrationFinished = false;

    /**
     * Launches activity
     * @param context context from which the activity is launched
     */
    public static void launch ( final Context context ) {
        // The Intent has no extras, so the activity always starts on the device list.
        final Intent intent = new Intent(context, ConnectActivity.class);
        context.startActivity(intent);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.l(TAG, "onCreate");
        final MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // If main activity has killed already, finish this and go to main activity
        // If connect activity started alone, without main activity previously
        if (!mediaRemoteApp.isMainExisting()) {
            // mUnrClient is still null on this path, so the finish() override falls through to
            // super.finish() rather than showing the finish dialog.
            MainActivity.restartApplication(ConnectActivity.this);
            finish();
        } else {

            // Window features must be requested before setContentView, otherwise the platform
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.connect_base);
            // Every connect, Wake on LAN and error path below uses this shared client from the
            // application object.
            mUnrClient = ((MediaRemote) getApplication()).getUnrClient();

            mConnectDevicesListFragment = new ConnectDevicesListFragment();

            replaceFragment();
        }
    }


    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        DevLog.l(TAG, "onDestroy");
        super.onDestroy();
        // Thumbnails cached for the device list are dropped together with the list.
        DeviceThumbnailCache.clear();
        mConnectDevicesListFragment = null;
        if (null != mKillTimer) {
            mKillTimer.cancel();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        DevLog.l(TAG, "onResume");
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        DevLog.l(TAG, "onPause");
        // Clearing the guard here means a connect left pending across a pause does not block the
        // next selection after resume.
        mIsSelected = false;
        super.onPause();
    }


    private void replaceFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A plain commit is used. It runs only from onCreate, before any state has been saved.
        ft.replace(R.id.fragment_frame, mConnectDevicesListFragment).commit();
    }

    /** {@inheritDoc} */
    @Override
    public void finish() {
        DevLog.l(TAG, "finish()");
        // With a client but no connected device, leaving is replaced by the finish dialog. The
        // activity closes only when a device is connected or no client exists.
        if ((mUnrClient != null) && (mUnrClient.getCurrentDeviceRecord() == null)) {
            // No device is connected: show the finish dialog instead of finishing.
            showDialog(DIALOG_ID_FINISH);
        } else {
            super.finish();
       }
    }

    /** {@inheritDoc} */
    @Override
    protected Dialog onCreateDialog(final int id) {

        Dialog dialog = null;

        // Each case reads the fields current at creation time. Callers that need fresh content
        // call removeDialog before showDialog.
        switch (id) {

        // Finish
        case DIALOG_ID_FINISH:
            dialog = MainActivity.createFinishDialog(this, mUnrClient);
            break;

        // Connect Error
        case DIALOG_ID_CONNECT_ERROR:
            // Passes this activity as the dismiss listener, so closing the error dialog runs
            // onErrorDialogDismiss.
            dialog = ConnectDeviceError.createDialog(this, mErrorSequence, mConnectError, this);
            break;

        // Wake on LAN
        case DIALOG_ID_WOL:
            dialog = createWolDialog(mConnectErrorDeviceRecord);
            break;

        // Wake on LAN ERROR
        case DIALOG_ID_WOL_ERROR:
            dialog = createWolErrorDialog();
            break;

        // Application Error
        case DIALOG_ID_APPLICATION_ERROR:
            dialog = createApplicationErrorDialog();
            break;

        // Confirm finish
        case DIALOG_ID_CONFIRM_FINISH:
            dialog = MainActivity.createConfirmFinishDialog(this);
            break;

        case DIALOG_ID_NETWORK_SETTINGS:
            // All three callbacks only log, so the dialog has no effect here beyond being shown.
            dialog = NetworkSettingConfirmationDialog.createDialog(this,
                    new NetworkSettingConfirmationDialog.OnNetworkSettingConfirmationDialogListener() {
                @Override
                public void onAccept() {
                    DevLog.i(TAG, "allow");
                }

                @Override
                public void onCancel() {
                    DevLog.i(TAG, "cancel");
                }

                @Override
                public void onDismiss() {
                    DevLog.i(TAG, "dismiss");
                }
            });
            break;

        default:
            // Unknown IDs fall through to the platform default.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /** {@inheritDoc} */
    public void onErrorDialogDismiss() {
        DevLog.d(TAG, "onErrorDialogDismiss()");
            if (ErrorSequence.MAIN == mErrorSequence) {
                // Delete device from deviceRecord
                if (Response.ResultCode.AccessError.equals(mConnectError)) {
                    // An access error removes the device registration before the list is
                    // refreshed.
                    mUnrClient.deleteDevice(mConnectErrorDeviceRecord);
                }
                // Check if the target connected device is connected.
                if (mConnectErrorDeviceRecord == mUnrClient.getCurrentDeviceRecord()) {
                    // Compares references. The current device is cleared only when it is the very
                    // record that failed.
                    mUnrClient.clearCurrentDevice();
                }

                // Lets the list fragment refresh once the error has been acknowledged.
                mConnectDevicesListFragment.onErrorDialogDismiss();
            } else if (ErrorSequence.SUB == mErrorSequence) {
                // In the SUB sequence the list is not updated; the user goes straight to the
                // launcher with the task cleared.
                MainActivity.startLauncherWithClear(this);
            }
        }

    /** {@inheritDoc} */
    @Override
    public void onDeviceSelected( final int deviceType, final DeviceRecord devRecord) {
        DevLog.d(TAG, ": onDeviceSelected() deviceType:" + deviceType);
        // The record is stored before branching, so it is stored for unregistered devices too.
        StoreCommonInfo.setDeviceRecord(devRecord);
        // mIsSelected blocks a second connect while one is pending. It is reset in every connect
        // notify and in onPause. Unregistered devices have no such guard.
        if ((DEVICE_TYPE_REGISTERED == deviceType) && (!mIsSelected)) {
            mIsSelected = true;
            connectToRegisteredDevice(devRecord);
        } else if (DEVICE_TYPE_UNREGISTERED == deviceType) {
            // The result comes back to onActivityResult with REQUEST_ADD_REGIST_ID.
            startRegistration();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        DevLog.l(TAG, "onActivityResult() resultCode " + resultCode);
        // Only a successful registration continues. A cancelled or failed one leaves the list as
        // it was.
        if (requestCode == REQUEST_ADD_REGIST_ID
            && resultCode == RESULT_OK) {

            // false logs only the setting info, not the shortcut list.
            addActivityLog(false);

            final SettingsFragment settingsFragment = new SettingsFragment();
            final Bundle bundle = new Bundle();
            // The launch-mode argument makes the settings screen show its finish-registration
            // state, whose buttons reach onClickButtonInSettings.
            bundle.putInt(SettingsFragment.LAUNCH_MODE_KEY, SettingsFragment.LAUNCH_MODE_FINISH_REGISTRATION);
            settingsFragment.setArguments(bundle);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.addToBackStack(null);
            // The activity may not yet be resumed when a result arrives, so a normal commit could
            // throw after state was saved.
            ft.replace(R.id.fragment_frame, settingsFragment).commitAllowingStateLoss();

            // While this flag is set, onBackPressed does nothing, which keeps the user on the
            // registration-finished screen until OK is pressed.
            mIsRegistrationFinished = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // The system back runs only when registration is not in its finished state and the list
        // fragment is missing, not resumed, or returns false from its own onBackPressed.
        if ((!mIsRegistrationFinished
            && ((mConnectDevicesListFragment == null)
                || !mConnectDevicesListFragment.isResumed()
                || !mConnectDevicesListFragment.onBackPressed()))) {
            super.onBackPressed();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClickButtonInSettings( final int buttonType) {
        DevLog.d(TAG, ": onSettingsButtonSelected() buttonType: " + buttonType);
        switch (buttonType) {
        // Ends the registration-finished state and clears the flag so back works again.
        case OK_BUTTON:
            MainActivity.startLauncherWithClear(this);
            mIsRegistrationFinished = false;
            break;
        // Registering again starts the same AddRegistrationActivity round trip as selecting an
        // unregistered device.
        case REGISTER_BUTTON:
            startRegistration();
            break;


        default:
            DevLog.e(TAG, "unknown onSettingsButtonSelected() buttonType: " + buttonType);
            break;
        }
    }

    private void startRegistration() {
        final Intent intent = new Intent(this, AddRegistrationActivity.class);
        startActivityForResult(intent, REQUEST_ADD_REGIST_ID);
    }

    /**
     * connect to registered device.
     *
     * @param devRecord device record
     */
    private void connectToRegisteredDevice( final DeviceRecord devRecord) {
        DevLog.d(TAG, "connectToRegisteredDevice() called");
        // The callbacks below arrive after this method returns. The progress dialog is created
        // only after connect() is called, so the callbacks read mConnectDialog when they fire.
        ConnectDeviceWrapper.connect(mUnrClient, devRecord, new ConnectDeviceWrapperNotify() {


            public void onConnectDeviceNotify( final Response.ResultCode resultCode,
                                               final ErrorSequence errorSequence) {
                DevLog.d(TAG, "onConnectDeviceNotify() resultCode:" + resultCode + "errorSequence:" + errorSequence);
                mIsSelected = false;
                // On success, demo devices skip the shortcut-list log and only the setting info is
                // added.
                if (Response.ResultCode.OK == resultCode) {
                    boolean isShortcutLogAdded = true;
                    if (devRecord != null && devRecord.isDemoDevice()) {
                        isShortcutLogAdded = false;
                    }

                    addActivityLog(isShortcutLogAdded);

                    MainActivity.startLauncherWithClear(ConnectActivity.this);
                } else {
                    // Stored first because the dialogs and onErrorDialogDismiss read these fields.
                    mConnectError = resultCode;
                    mErrorSequence = errorSequence;
                    mConnectErrorDeviceRecord = devRecord;
                    // If error is SSDP,
                    // MAIN process, and Wake on LAN(WOL) is supported.
                    if ((ErrorSequence.MAIN == errorSequence) && (Response.ResultCode.SsdpError.equals(resultCode))
                        && (devRecord.isWolSupport())) {
                        // Removed first so the prompt is rebuilt for this device record.
                        removeDialog(DIALOG_ID_WOL);
                        showDialog(DIALOG_ID_WOL);
                    } else {
                        // The connect-error dialog is removed before showing so it is rebuilt with
                        // the new result code and sequence.
                        mConnectDialog.dismiss();
                        removeDialog(DIALOG_ID_CONNECT_ERROR);
                        showDialog(DIALOG_ID_CONNECT_ERROR);
                        // Returns early because the progress dialog was already dismissed on this
                        // branch.
                        return;
                    }
                }
                // Reached on success and on the Wake on LAN branch. The progress dialog is closed
                // before the launcher or the Wake on LAN prompt takes over.
                mConnectDialog.dismiss();
            }

            // A cancel also stops a pending kill timer, so the confirm-finish dialog does not
            // appear after a cancel that completed.
            public void onCancelNotify() {
                DevLog.d(TAG, "connectToRegisteredDevice: onCancelNotify() called");
                mIsSelected = false;
                mConnectDialog.dismiss();
                if (null != mKillTimer) {
                    DevLog.d(TAG, "cancel killTimer");
                    mKillTimer.cancel();
                }
            }
        });

        // A new progress dialog is built only when none is showing, so a repeated connect keeps
        // the existing dialog and message.
        if ((mConnectDialog == null) || !mConnectDialog.isShowing()) {
            // Create dialog
            mConnectDialog = new ProgressDialog(this);
            mConnectDialog.setMessage(getConnectString(devRecord));
            mConnectDialog.setIndeterminate(true);
            mConnectDialog.setOnKeyListener(new OnKeyListener() {
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                    boolean result = false;
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        DevLog.d(TAG, "onKey: KEYCODE_BACK");
                        // Back does not close the dialog (it is not cancelable). It asks the
                        // wrapper to cancel, and the dialog closes when onCancelNotify arrives.
                        ConnectDeviceWrapper.cancel();
                        // cancel
                        mConnectDialog.setMessage(getText(R.string.IDMR_TEXT_COMMON_CANCEL_STRING).toString());

                        // Checking ACTION_DOWN starts the timer once per press rather than also on
                        // key up.
                        if ((KeyEvent.ACTION_DOWN == event.getAction())
                            && shouldStartCancelTimeout()) {
                            startCancelTimer();
                        }

                        result = true;
                    }
                    return result;
                }
            });
            // Non-cancelable, so back reaches the key listener above instead of silently
            // dismissing the dialog.
            mConnectDialog.setCancelable(false);
            mConnectDialog.show();

        }

    }

    /** {@inheritDoc} */
    @Override
    public void onClickSettings( final int deviceType, final DeviceRecord devRecord) {
        DevLog.d(TAG, " onClickSettings() deviceType:" + deviceType);

        // The record is passed to the settings screen for both registered and unregistered
        // devices. Only unregistered ones get the device-info launch mode.
        final SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setDeviceRecord(devRecord);
        if (DEVICE_TYPE_UNREGISTERED == deviceType) {
            final Bundle bundle = new Bundle();
            bundle.putInt(SettingsFragment.LAUNCH_MODE_KEY, SettingsFragment.LAUNCH_MODE_UNREGISTERED_DEVICE_INFO);
            settingsFragment.setArguments(bundle);
        }

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Added to the back stack so back returns to the device list.
        ft.addToBackStack(null);
        ft.replace(R.id.fragment_frame, settingsFragment).commit();
    }

    /**
    * Retries connecting to the device.
    *
    * @param devRecord device record
    * @param maxNumberOfRetry remaining number of retries
    */
   private void startConnectRetry(final DeviceRecord devRecord, final int maxNumberOfRetry) {
       DevLog.d(TAG, "startConnectDevice: " + maxNumberOfRetry);
       ConnectDeviceWrapper.connect(mUnrClient, devRecord, new ConnectDeviceWrapperNotify() {


           public void onConnectDeviceNotify( final Response.ResultCode resultCode,
                                              final ErrorSequence errorSequence) {
               DevLog.d(TAG, "onConnectDeviceNotify() resultCode:" + resultCode
                                             + "errorSequence:" + errorSequence);
               mIsSelected = false;
               // Unlike the first connect, a retry success always writes the shortcut log, with no
               // demo-device check.
               if (Response.ResultCode.OK == resultCode) {
                   mConnectDialog.dismiss();
                   boolean isShortcutLogAdded = true;
                   addActivityLog(isShortcutLogAdded);
                   MainActivity.startLauncherWithClear(ConnectActivity.this);
               } else {
                   mConnectError = resultCode;
                   mErrorSequence = errorSequence;
                   mConnectErrorDeviceRecord = devRecord;
                   // At zero the retries are used up and the startup-failure dialog is shown.
                   // Otherwise the method calls itself with one fewer retry.
                   if (0 == maxNumberOfRetry) {
                       mConnectDialog.dismiss();
                       removeDialog(DIALOG_ID_CONNECT_ERROR);
                       showDialog(DIALOG_ID_WOL_ERROR);
                   } else {
                       startConnectRetry(devRecord, maxNumberOfRetry - 1);
                   }
               }
           }

           // Same cancel handling as the first connect: close the progress dialog and stop any
           // kill timer.
           public void onCancelNotify() {

               DevLog.d(TAG, "startConnectRetry: onCancelNotify() called");
               mIsSelected = false;
               mConnectDialog.dismiss();
               if (null != mKillTimer) {
                   DevLog.d(TAG, "cancel killTimer");
                   mKillTimer.cancel();
               }
           }
       });

   }

    /**
     * Creates Wake On LAN dialog.
     * @return Wake On LAN dialog
     */
    private Dialog createWolDialog(final DeviceRecord devRecord) {

        // Shown for an SSDP error in the MAIN sequence on a device that supports Wake on LAN. The
        // record is captured when the dialog is built, which is why the caller removes the dialog
        // first.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String message = getText(R.string.IDMR_TEXT_CAUTION_SERVER_STRING).toString()
        + "\n" + getText(R.string.IDMR_TEXT_CAUTION_POWER_ON_STRING).toString();
        builder.setMessage(message);

        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {

            public void onClick( final DialogInterface dialog, final int which) {
                DevLog.d(TAG, ": sendWolPacket() called");
                // The handle is kept so the back key can cancel the packet thread through
                // cancelThread.
                mApiHandle = mUnrClient.sendWolPacket(devRecord, new SendWolPacketNotify() {

                    public void onFinishNotify( final boolean isSuccess, final Response.ResultCode resultCode) {
                        DevLog.d(TAG, ": onFinishNotify() isSuccess:" + isSuccess);
                        DevLog.d(TAG, ": onFinishNotify() resultCode:" + resultCode);
                        // Three cases: success with OK reconnects normally, any non-OK code shows
                        // the client-error dialog, and failure with OK falls back to the retry
                        // loop.
                        if (isSuccess && (Response.ResultCode.OK == resultCode)) {
                            connectToRegisteredDevice(devRecord);
                        } else if (Response.ResultCode.OK != resultCode) {
                                mConnectDialog.dismiss();
                                showDialog(DIALOG_ID_APPLICATION_ERROR);
                        } else {
                            // Reached when the packet step reported failure but the result code
                            // was OK.
                            startConnectRetry(devRecord, CONNECT_RETRY_LIMIT);
                        }
                    }

                    public void onCancelNotify() {
                        DevLog.d(TAG, "sendWolPacket: onCancelNotify() called");
                        mConnectDialog.dismiss();
                        if (null != mKillTimer) {
                            DevLog.d(TAG, "cancel killTimer");
                            mKillTimer.cancel();
                        }
                    }
                });

                // A new progress dialog replaces the field's reference. It is the one that the
                // callbacks and the key listener dismiss.
                mConnectDialog = new ProgressDialog(ConnectActivity.this);
                mConnectDialog.setMessage(getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING).toString());
                mConnectDialog.setIndeterminate(true);
                mConnectDialog.setOnKeyListener(new OnKeyListener() {
                    public boolean onKey( final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                        boolean result = false;
                        if (KeyEvent.KEYCODE_BACK == keyCode) {
                            DevLog.d(TAG, "onKey: KEYCODE_BACK");
                            // cancel
                            mUnrClient.cancelThread(mApiHandle);
                            // Cancels both the packet thread and any connect already started from
                            // the Wake on LAN callbacks.
                            ConnectDeviceWrapper.cancel();
                            // Change cancel text
                            mConnectDialog.setMessage(getText(R.string.IDMR_TEXT_COMMON_CANCEL_STRING).toString());

                            if ((KeyEvent.ACTION_DOWN == event.getAction())
                                && shouldStartCancelTimeout()) {
                                startCancelTimer();
                            }

                            result = true;
                        }
                        return result;
                    }
                });

                // Non-cancelable for the same reason as the connect dialog: back must reach the
                // key listener.
                mConnectDialog.setCancelable(false);
                mConnectDialog.show();
            }
        });

        // A null listener means Cancel only closes the prompt, and no packet is sent.
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);
        return builder.create();
    }

    /**
     * Creates Wake On LAN error dialog.
     * @return Wake On LAN error dialog
     */
    private Dialog createWolErrorDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only an OK button is offered, with no listener, so the dialog simply closes and no
        // further action follows.
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_STARTUP_FAIL_STRING);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        return builder.create();
    }

    /**
     * Creates Application error dialog.
     * @return Application error dialog
     */
    private Dialog createApplicationErrorDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Shown when sending the Wake on LAN packet returned a non-OK result code.
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_CLIENT_STRING);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        return builder.create();
    }


    private void startCancelTimer() {
           DevLog.d(TAG, "called startCancelTimer()");
           // A timer from an earlier cancel key is replaced, so only the newest one can fire.
           if (null != mKillTimer) {
               mKillTimer.cancel();
           }
           // The timer runs its task on its own background thread.
           mKillTimer = new Timer(false);
           mKillTimer.schedule(new TimerTask() {
               @Override
               public void run() {
                   // Dialogs must be shown on the UI thread, so the timer task posts the
                   // showDialog call there.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           showDialog(DIALOG_ID_CONFIRM_FINISH);
                       }
                   });
               }
           }, KILL_TIMER_WAIT_TIME);
    }


    private boolean shouldStartCancelTimeout() {
        boolean result = false;
        // True only when the platform SDK level equals ECLAIR_MR1. On every other level the back
        // key cancels without starting the kill timer.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
            DevLog.d(TAG, "Manufacture: " + android.os.Build.MANUFACTURER);
            DevLog.d(TAG, "SDK        : " + android.os.Build.VERSION.SDK_INT);
            result = true;
        }

        return result;
    }


    /* (non-Javadoc)
     * @see com.draratro.seconddisplay.util.dialog.NetworkSettingConfirmationDialog.OnNetworkInterfaceUpdateListener#onNotFound()
     */
    public void onNotFound() {
        // Removed first so each not-found event rebuilds the network-settings dialog.
        removeDialog(DIALOG_ID_NETWORK_SETTINGS);
        showDialog(DIALOG_ID_NETWORK_SETTINGS);
    }


    /* (non-Javadoc)
     * @see com.draratro.seconddisplay.functions.connect.DemoModeDialogFragment.OnDemoModeSelectedListener#onPositiveButtonClick()
     */
    public void onPositiveButtonClick() {
        // Ignored once onDestroy has cleared the fragment.
        if (mConnectDevicesListFragment != null) {
          mConnectDevicesListFragment.startDemoMode();
        }
    }

    private String getConnectString (final DeviceRecord devRecord) {

        String connectingStr = "";

        // A null record gets the normal connecting message.
        if (devRecord != null && devRecord.isDemoDevice()) {
            connectingStr = getText(R.string.IDMR_TEXT_FUNCTION_DEMO_MODE_STRING).toString();
        } else {
            connectingStr = getText(R.string.IDMR_TEXT_COMMON_ACTIVITY_CONNECT_STRING).toString();
        }

        return connectingStr;
    }

    private void addActivityLog(boolean isShortcutLogAdded) {

        DevLog.i(TAG, "addActivityLog");

        // The current device is read from the client after the connect succeeded. If none is set,
        // nothing is logged.
        final ActivityLogClient logClient
            = ((MediaRemote) getApplicationContext()).getActivityLogClient();

        DeviceRecord deviceRecord = ((MediaRemote) getApplicationContext()).getUnrClient().getCurrentDeviceRecord();
        if (deviceRecord != null) {
            logClient.addSettingInfo(deviceRecord);

            // The shortcut list is loaded asynchronously by the device UUID, and it is added to
            // the log only when the callback delivers a non-null list.
            if (isShortcutLogAdded) {
                final FunctionDatabaseManager dbManager
                    = ((MediaRemote) getApplicationContext()).getFunctionDatabaseManager();
                // Get the function ID list of selected device
                String udn = deviceRecord.getUuid();
                dbManager.getOrderedFunctions(udn,
                        new FunctionDatabaseListener() {
                    @Override
                    public void onLoadOrderedFunctions(ArrayList<String> functionIDList) {
                        if (functionIDList != null) {
                            DevLog.i(TAG, "add shortcut setting list");
                            DevLog.i(TAG, "list size: " + functionIDList.size());
                            for (String functionItem : functionIDList) {
                                DevLog.i(TAG, "functionItem: " + functionItem);
                            }
                            // The log client is captured from the application when the method
                            // starts and is used later inside the callback.
                            if (logClient != null) {
                                logClient.addShortcutSetting(functionIDList);
                            }
                        } else {
                            DevLog.i(TAG, "not list");
                        }
                    }
                });
            }
        }
    }
}
