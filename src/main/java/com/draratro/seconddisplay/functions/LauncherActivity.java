/*
 * Hosts the main launcher screen for the connected device and switches its function screens inside
 * one frame. At creation it reads the device record from the UnrClient, sets up RDIS clients, the
 * information bar and the sensor listener, then builds the function list; web-service entries are
 * added later by a background task. Each FunctionItem gets a FunctionListener that, when selected,
 * either swaps its registered FunctionFragment into the frame through selectFragment or starts an
 * external app. mFragmentMap is shared with the background task under a lock, and mCurrentFragment
 * records what is on screen.
 */
package com.draratro.seconddisplay.functions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.activitylog.ExecuteType;
import com.draratro.seconddisplay.common.activitylog.WebServiceType;
import com.draratro.seconddisplay.common.gesture.DetermineGesture;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNClient;
import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.common.unr.ActionType;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.NotifyStatus;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.SendKeyNotify;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.UnrNotify;
import com.draratro.seconddisplay.common.unr.ViewingStatus;
import com.draratro.seconddisplay.common.unr.WebServiceItem;
import com.draratro.seconddisplay.common.unr.WebServiceList;
import com.draratro.seconddisplay.functions.catchthrow.CatchThrowFragment;
import com.draratro.seconddisplay.functions.catchthrow.CatchThrowFragmentListener;
import com.draratro.seconddisplay.functions.connect.ConnectActivity;
import com.draratro.seconddisplay.functions.connect.DeviceThumbnailCache;
import com.draratro.seconddisplay.functions.discinfo.DiscContainerFragment;
import com.draratro.seconddisplay.functions.discinfo.DiscFragmentListener;
import com.draratro.seconddisplay.functions.discinfo.DiscThumbnailCache;
import com.draratro.seconddisplay.functions.gamepad.GamePadFunctionListener;
import com.draratro.seconddisplay.functions.remote.FreePadContainerFragment;
import com.draratro.seconddisplay.functions.remote.FullRemoteContainerFragment;
import com.draratro.seconddisplay.functions.remote.IrccErrorToast;
import com.draratro.seconddisplay.functions.remote.RemoteContainerFragment;
import com.draratro.seconddisplay.functions.remote.RemoteManager;
import com.draratro.seconddisplay.functions.remote.SimpleRemoteContainerFragment;
import com.draratro.seconddisplay.functions.remote.rdis.NoSessionRdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.SessionRdisClient;
import com.draratro.seconddisplay.functions.settings.FlipControlConfig;
import com.draratro.seconddisplay.functions.settings.GestureControlCommon;
import com.draratro.seconddisplay.functions.settings.SettingsFragment;
import com.draratro.seconddisplay.functions.settings.ShakeControlConfig;
import com.draratro.seconddisplay.functions.socialsharing.SocialSharingActivity;
import com.draratro.seconddisplay.functions.webservice.BivWebFragment;
import com.draratro.seconddisplay.functions.webservice.ImanualFragmentListener;
import com.draratro.seconddisplay.functions.webservice.PlaneWebFragment;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.util.ToastUtil;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that receives device status and key-send results from the UnrClient, clicks and
 * visibility changes from the information bar, and choices made in the related-action dialog. It
 * routes them to the function fragments, the RemoteManager and the navigation bar.
 */
public class LauncherActivity extends FragmentActivity implements UnrNotify, SendKeyNotify,
        InformationBar.InformationBarListener, RelatedActionDialogFragment.ActionSelectListener {

    private static final String LOG_TAG = LauncherActivity.class.getSimpleName();

    /**
     * Shared client taken from the application object; this activity registers itself with it for
     * notifications in onCreate and removes itself in onDestroy.
     */
    private UnrClient mUnrClient;
    private FunctionList mFunctionList;
    private FunctionListFragment mFunctionListFragment;
    private FunctionFragment.FunctionAnimListener mFunctionAnimListener;
    /**
     * RDIS client for the current device, and below it a second one for the sub device. The second
     * is null unless the sub device needs a different kind of client than the main one.
     */
    private RdisClient mRdisClient;
    private RdisClient mSubRdisClient;

    /**
     * Fragment now shown in the function frame, or null before the first selection and after a
     * failed swap. It is set only in selectFragment.
     */
    private Fragment mCurrentFragment;
    /**
     * Function ID to fragment. Fragments are added from the UI thread and from the web-service
     * task's worker thread, so every access holds the map's own lock.
     */
    private final HashMap<String, FunctionFragment> mFragmentMap = new HashMap<String, FunctionFragment>();
    private ShortcutBar mShortcutBar;
    private RelatedActionManager mActionManager;
    private NavigationBar mNavigationBar;
    private FrameLayout mFragmentFrame;
    private InformationBar mInformationBar;
    /**
     * Pixel height of the information bar. It is used as the frame's bottom padding while the bar
     * is visible, so fragments are not drawn under it.
     */
    private int mInformationBarHeight;

    private RemoteManager mRemoteManager;

    /**
     * True from initFunctions until the first onResume, so that resume skips the shortcut-bar
     * refresh that onLoadFunctions already does.
     */
    private boolean mIsFunctionInitialize;
    private AsyncTask<Void, Void, Boolean> mGetWebServiceTask;
    /**
     * Function ID that onResume asked for before the web-service task had finished. onPostExecute
     * selects it once web fragments are registered.
     */
    private String mPendingFunctionStr;

    private DeviceRecord mCurrentDeviceRecord;

    // external flip control
    private static final String POWER_KEY = "Power";
    /**
     * Key names that, when a key send succeeds, mean the device was switched off (see
     * onSendKeyNotify).
     */
    private static final String POWER_OFF_KEY = "PowerOff";
    private SensorManager mSensorManager;
    private Sensor mRegisteredSensor;
    private SensorEventListenerImpl mSensorEventListener;
    /**
     * Flip state kept across sensor events, so each change of flip state sends one command, not
     * one command per event.
     */
    private boolean mIsFaceDown = false;
    /**
     * Filter for unplugging power; the receiver that uses it resets gesture detection.
     */
    private final IntentFilter mPowerDisconnectedFilter = new IntentFilter(Intent.ACTION_POWER_DISCONNECTED);

    // Const for Dialogs.
    private static final int DIALOG_ID_FINISH = 0;
    /**
     * IDs passed to showDialog and resolved in onCreateDialog.
     */
    private static final int DIALOG_ID_WEB_SERVICE_ERROR = 1;
    private static final int DIALOG_ID_CANNOT_EDIT = 2;

    // ////////////////////////////////////////////////////////////////////////////////////
    // Activity
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up clients, views and sensors, then calls initFunctions last, because the function
        // listeners need the RemoteManager, the animation listener and the views made here.
        DevLog.l(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);

        MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // Without the main activity the application state is not ready, so the app is restarted
        // and this instance ends before any field is set.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
            return;
        }

        // Get Client.
        mUnrClient = mediaRemoteApp.getUnrClient();
        // From here on, device status updates arrive in onNotify.
        mUnrClient.setUnrNotify(this);

        // Setup parameters.
        mCurrentDeviceRecord = mUnrClient.getCurrentDeviceRecord();

        // Marks the launcher as alive in the application object; onDestroy sets it back to false.
        mediaRemoteApp.setLauncherExistence(true);
        setContentView(R.layout.launcher);

        // Initialize views.
        mFragmentFrame = (FrameLayout) findViewById(R.id.function_fragment_frame);
        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mShortcutBar = (ShortcutBar) findViewById(R.id.shortcut_bar);
        mActionManager = new RelatedActionManager(this, getSupportFragmentManager());
        mInformationBar = (InformationBar) findViewById(R.id.info_bar);
        mInformationBarHeight = getResources().getDimensionPixelSize(R.dimen.info_bar_height);
        // Without GET_STATUS no status notifications arrive to drive the bar, so only demo devices
        // show it, filled from content info. With GET_STATUS the listener is set and
        // onBarVisibleChange later shows or hides the bar.
        if (!mCurrentDeviceRecord.isSupportAction(ActionType.GET_STATUS)) {
            if (mCurrentDeviceRecord.isDemoDevice()) {
                showInformationBar();
                mInformationBar.updateNpbByContentInfo();
                mInformationBar.setInformationBarListener(this);
            } else {
                hideInformationBar();
            }
        } else { // supports GET_STATUS
            mInformationBar.setInformationBarListener(this);
        }

        // Initialize RdisClient.
        if (!mCurrentDeviceRecord.isDemoDevice()) {
            // A session client is used only when the device has a non-empty RDIS port and asks for
            // session control; otherwise, including a null or empty port, the no-session client is
            // used.
            if (mCurrentDeviceRecord.getRdisPort() != null && !"".equals(mCurrentDeviceRecord.getRdisPort())
                    && mCurrentDeviceRecord.isRdisSessionControl()) {
                mRdisClient = SessionRdisClient.getInstance();
            } else {
                mRdisClient = NoSessionRdisClient.getInstance();
            }
            setRdisInformation(mUnrClient, mRdisClient, mCurrentDeviceRecord);

            DeviceRecord subDevice = mCurrentDeviceRecord.getSubDevice();
            if (subDevice != null) {
                // create rdis client for sub device.
                if (subDevice.getRdisPort() != null && !"".equals(subDevice.getRdisPort())
                        && subDevice.isRdisSessionControl()) {
                    // The sub device gets its own client only when it needs the other kind. When
                    // both need the same kind, mSubRdisClient stays null and setRdisInformation
                    // does nothing for it.
                    if (!(mRdisClient instanceof SessionRdisClient)) {
                        mSubRdisClient = SessionRdisClient.getInstance();
                    }
                } else {
                    if (!(mRdisClient instanceof NoSessionRdisClient)) {
                        mSubRdisClient = NoSessionRdisClient.getInstance();
                    }
                }
                setRdisInformation(mUnrClient, mSubRdisClient, subDevice);
            }
        }

        mRemoteManager = new RemoteManager(this);

        // setup sensor for external flip control
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is created here but registered only in onResume, through startSensor, and
        // only for devices with shake or flip support.
        mSensorEventListener = new SensorEventListenerImpl(mUnrClient);

        DetermineGesture.checkTabletSize(this);

        // Forwards function-switch animation events to the current fragment. The start is passed
        // on only to the full remote, and the end to any FunctionFragment.
        mFunctionAnimListener = new FunctionFragment.FunctionAnimListener() {
            @Override
            public void onAnimStart() {
                DevLog.d(LOG_TAG, ">>> onAnimStart");
                if (mCurrentFragment != null && mCurrentFragment instanceof FullRemoteContainerFragment) {
                    ((FullRemoteContainerFragment) mCurrentFragment).onFunctionAnimStart();
                }
            }

            @Override
            public void onAnimEnd() {
                DevLog.d(LOG_TAG, ">>> onAnimEnd");
                if (mCurrentFragment != null && mCurrentFragment instanceof FunctionFragment) {
                    ((FunctionFragment) mCurrentFragment).onFunctionAnimEnd();
                }
            }
        };

        // Initialize functions.
        initFunctions();
    }

    /**
     * Gives an RDIS client the device ID, port and IP address of a record, and does nothing when
     * the client is null. A port string that Integer.parseInt rejects, such as "abc" or null,
     * becomes 0, while "8080" becomes 8080.
     */
    public static void setRdisInformation(UnrClient unrClient, RdisClient rdisClient,
            DeviceRecord record) {
        if (rdisClient != null) {
            int port;
            try {
                port = Integer.parseInt(record.getRdisPort());
            } catch (NumberFormatException e) {
                // No valid port, fall back to "0".
                port = 0;
            }
            rdisClient.setConnectionInfo(unrClient.createDeviceId(), port, unrClient.getIpAddress(record));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets the following onResume read its extras and open the function
        // it asks for.
        DevLog.l(LOG_TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onStart() {
        DevLog.l(LOG_TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DevLog.l(LOG_TAG, "onActivityResult");

        // from social sharing
        if (requestCode == RelatedActionManager.REQUEST_SOCIAL_SHARING) {
            // Sharing returns a network-error flag and a label. On an OK result with that flag
            // set, the sharing screen is opened again in error mode with the same label.
            DevLog.l(LOG_TAG, "From Social Sharing");

            if (resultCode == RESULT_OK) {
                DevLog.l(LOG_TAG, "Result OK");
                boolean isNetworkError = data.getBooleanExtra("hasNetworkError", false);
                String label = data.getStringExtra("label");

                if (isNetworkError) {
                    DevLog.l(LOG_TAG, "show NetworkError");
                    Intent intent = new Intent(this, SocialSharingActivity.class);
                    intent.putExtra("showNetworkError", true);
                    intent.putExtra("label", label);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        DevLog.l(LOG_TAG, "onResume");
        super.onResume();

        // Update shortcut bar.
        if (!mIsFunctionInitialize && EditShortcutActivity.isShortcutEdited()) {
            // The shortcut bar is rebuilt only on resumes after the first and only when the edit
            // screen reports a change; the first resume's bar was already built by
            // onLoadFunctions.
            DevLog.i(LOG_TAG, "udpate shortcut");
            mShortcutBar.update();
        }

        if (mIsFunctionInitialize) {
            mIsFunctionInitialize = false;
        }

        // for CatchThrow
        Intent intent = getIntent();
        // An EXTRA_TEXT extra hands shared data to the catch-throw function and opens it.
        // Otherwise the START_FUNCTION extra names a function to open.
        if (intent != null) {
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                CatchThrowFragment catchThrowFragment = (CatchThrowFragment) findFragmentById("service:sony.com:mediaremote:catchthrow");
                if (catchThrowFragment != null) {
                    catchThrowFragment.setSharedData(intent.getExtras());
                    selectFunction("service:sony.com:mediaremote:catchthrow");
                }
            } else {
                String startValue = intent.getStringExtra("com.draratro.seconddisplay.view.START_FUNCTION");
                if (startValue != null) {
                    String startFunctionId = "";
                    // For the catch-throw start, the fragment is told to catch at once when it
                    // opens.
                    if (startValue.equals("LAUNCH:CatchThrow")) {
                        startFunctionId = "service:sony.com:mediaremote:catchthrow";
                        CatchThrowFragment catchThrowFragment = (CatchThrowFragment) findFragmentById(startFunctionId);
                        if (catchThrowFragment != null) {
                            catchThrowFragment.setInitialCatch(true);
                        }
                    } else if (startValue.equals("LAUNCH:TrackId")) {
                        // Zapping and help guide are web-service functions, so they can be
                        // selected only after the web-service task has finished. Until then the ID
                        // waits in mPendingFunctionStr for onPostExecute.
                        if (isGetWebServiceTaskFinished()) {
                            startFunctionId = "service:sony.com:btv:zapping";
                        } else {
                            mPendingFunctionStr = "service:sony.com:btv:zapping";
                        }
                    } else if (startValue.equals("LAUNCH:HelpGuide")) {
                        if (isGetWebServiceTaskFinished()) {
                            startFunctionId = "service:sony.com:btv:helpguide";
                        } else {
                            mPendingFunctionStr = "service:sony.com:btv:helpguide";
                        }
                    }

                    // Opens the start function only when a fragment is registered under its ID.
                    if (findFragmentById(startFunctionId) != null) {
                        selectFunction(startFunctionId);
                    }
                }
            }
        }

        // It should not be activated again.
        intent.replaceExtras((Bundle) null);

        if (mCurrentDeviceRecord != null) {
            mNavigationBar.setSubtitle(mCurrentDeviceRecord.getName(), mCurrentDeviceRecord.isDemoDevice());
        }
        // Status monitoring and key-send results are active only while in the foreground; onPause
        // undoes each of these steps.
        mUnrClient.resumeDeviceStatusMonitor();
        mUnrClient.setSendKeyNotify(this);
        if (mRdisClient != null) {
            mRdisClient.connect(this);
        }
        if (mSubRdisClient != null) {
            mSubRdisClient.connect(this);
        }

        // The sensor and the power-disconnect receiver are used only for devices whose remote type
        // supports shake or flip control. Gesture detection is reset so state from before the
        // pause is not reused.
        if (ShakeControlConfig.getInstance().isShakeSupportDevice(mCurrentDeviceRecord.getRemoteType())
                || FlipControlConfig.getInstance().isFlipSupportDevice(mCurrentDeviceRecord.getRemoteType())) {
            GestureControlCommon.setLauncherActivity(this);
            startSensor();
            DetermineGesture.resetGesture();
            registerReceiver(mResetGestureReceiver, mPowerDisconnectedFilter);
        }
    }

    @Override
    public void onPause() {
        DevLog.l(LOG_TAG, "onPause");
        super.onPause();

        // Mirrors onResume: stops monitoring and key-send notifications, cancels any toast, and
        // disconnects both RDIS clients.
        mUnrClient.pauseDeviceStatusMonitor();
        mUnrClient.clearSendKeyNotify(this);
        ToastUtil.cancelToast();

        if (mRdisClient != null) {
            mRdisClient.disconnect();
        }
        if (mSubRdisClient != null) {
            mSubRdisClient.disconnect();
        }
        // The same check as onResume's, which registered the receiver.
        if (ShakeControlConfig.getInstance().isShakeSupportDevice(mCurrentDeviceRecord.getRemoteType())
                || FlipControlConfig.getInstance().isFlipSupportDevice(mCurrentDeviceRecord.getRemoteType())) {
            unregisterReceiver(mResetGestureReceiver);
        }
        // Called whatever the device type, since pauseSensor does nothing when no sensor was
        // registered.
        pauseSensor();
    }

    @Override
    public void onStop() {
        DevLog.l(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        super.onDestroy();
        // cancel(false) does not interrupt a doInBackground already running, so the task can still
        // register fragments while they are being released below.
        if (mGetWebServiceTask != null) {
            mGetWebServiceTask.cancel(false);
        }

        // Release fragments; a cancelled web service task may still be registering its own.
        synchronized (mFragmentMap) {
            // Each fragment gets its final view teardown before the map is emptied, since the map
            // holds the only list of them.
            for (FunctionFragment fragment : mFragmentMap.values()) {
                fragment.onFinalDestroyView(null);
            }
            if (mFragmentMap != null) {
                mFragmentMap.clear();
            }
        }
        if (mFunctionList != null) {
            // Listeners and views are dropped so nothing keeps this activity reachable after it is
            // destroyed.
            mFunctionList.clear();
        }
        mCurrentFragment = null;
        mFunctionListFragment = null;

        // Release views.
        mFragmentFrame = null;
        mNavigationBar = null;
        if (mShortcutBar != null) {
            mShortcutBar.clearTabViewMap();
            mShortcutBar = null;
        }
        mActionManager = null;
        if (mInformationBar != null) {
            mInformationBar.setInformationBarListener(null);
            mInformationBar = null;
        }
        mRemoteManager = null;
        mSensorManager = null;
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();

        // Release static.
        DeviceThumbnailCache.clear();
        // The device and disc thumbnail caches are static and would outlive this activity, so they
        // are emptied here.
        DiscThumbnailCache.clear();

        // Release others.
        if (mUnrClient != null) {
            // Stops the shared UnrClient from calling back into a destroyed activity.
            mUnrClient.clearUnrNotify(this);
        }
        mRdisClient = null;
        mSubRdisClient = null;
        ((MediaRemote) getApplication()).setLauncherExistence(false);

        // Logs native memory use after the release above.
        debugPrintNativeMemory();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each dialog once per ID. The finish dialog comes from MainActivity; the two error
        // dialogs show a message and an OK button with no listener, so OK only closes them.
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_FINISH:
                dialog = MainActivity.createFinishDialog(this, mUnrClient);
                break;
            case DIALOG_ID_WEB_SERVICE_ERROR:
                AlertDialog.Builder webServiceErrorBuilder = new AlertDialog.Builder(this);
                webServiceErrorBuilder.setMessage(R.string.IDMR_TEXT_CAUTION_GET_SERVICE_FAIL_STRING);
                webServiceErrorBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
                dialog = webServiceErrorBuilder.create();
                break;
            case DIALOG_ID_CANNOT_EDIT:
                AlertDialog.Builder cannotEditBuilder = new AlertDialog.Builder(this);
                cannotEditBuilder.setMessage(R.string.IDMR_TEXT_CAUTION_CANNOT_EDIT_FAIL_STRING);
                cannotEditBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
                dialog = cannotEditBuilder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        // Back goes to the first of three steps that applies: the current function handles it
        // itself, then any screen other than the function list returns to the list, and on the
        // list the finish dialog is shown.
        DevLog.d(LOG_TAG, "onBackPressed");

        if (mCurrentFragment != null && mCurrentFragment instanceof FunctionFragment
                && ((FunctionFragment) mCurrentFragment).onBackPressed()) {
            // Processed.
        } else if (mFunctionListFragment != null && !mFunctionListFragment.equals(mCurrentFragment)) {
            showFunctionList(true);
        } else {
            showDialog(DIALOG_ID_FINISH);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The current function fragment sees every key event first; the activity handles it only
        // when the fragment does not consume it.
        if (mCurrentFragment != null && mCurrentFragment instanceof FunctionFragment
                && ((FunctionFragment) mCurrentFragment).dispatchKeyEvent(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // UnrNotify
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNotify(Response response) {
        // Indexes the response's statuses by name; if a name appears twice, the later entry wins.
        // A status that is missing is passed on as null to the information bar and the
        // RemoteManager.
        DevLog.v(LOG_TAG, "onUnrNotify");
        HashMap<NotifyStatus.StatusName, NotifyStatus> statusMap = new HashMap<NotifyStatus.StatusName, NotifyStatus>();
        for (NotifyStatus status : response.getStatusList()) {
            statusMap.put(status.getStatusName(), status);
        }

        mInformationBar.setNpbInfo((ViewingStatus) statusMap.get(NotifyStatus.StatusName.viewingStatus),
                statusMap.get(NotifyStatus.StatusName.party));
        mRemoteManager.notifyStatus(statusMap.get(NotifyStatus.StatusName.textInput),
                statusMap.get(NotifyStatus.StatusName.webBrowse), statusMap.get(NotifyStatus.StatusName.cursorDisplay),
                statusMap.get(NotifyStatus.StatusName.browse), response.isPolling());
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // SendKeyNotify
    // ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onSendKeyNotify(Response response) {
        // Errors are shown as a toast posted to the UI thread, since this callback is not assumed
        // to run there.
        final Response.ResultCode resultCode = response.getErrorCode();
        if (!Response.ResultCode.OK.equals(resultCode)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    IrccErrorToast.showIrccErrorToast(getApplicationContext(), resultCode);
                }
            });
        } else {
            // for flip control. If the device is powered off, clear it and go back to device connection.
            String key = response.getKeyName();
            // A successful Power or PowerOff send means the device is now off. The current device
            // is cleared and the app goes back to device connection.
            if (POWER_KEY.equals(key) || POWER_OFF_KEY.equals(key)) {
                mUnrClient.clearCurrentDevice();
                MainActivity.startConnectWithClear(this);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // InformationBarListener
    // ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBarClicked(NowPlayingBar.ViewSource viewSource, ViewingStatus viewingStatus, String keyword,
            RelatedActionDialogStatus status) {
        // Only DISC, NET and RF sources open the related-action dialog. It lists the enabled
        // social services for the bar's keyword, viewing status and dialog status.
        DevLog.d("onBarClicked  source: " + viewSource + "  keyword: " + keyword);

        // need to show RelatedActionDialog in some cases
        boolean showDialog;
        switch (viewSource) {
            case DISC:
            case NET:
            case RF:
                showDialog = true;
                break;
            default:
                showDialog = false;
                break;
        }

        if (showDialog) {
            SNClient snClient = ((MediaRemote) getApplication()).getSNClient();
            RelatedActionDialogFragment
                    .showDialog(getSupportFragmentManager(), snClient.getEnableSocialServiceList(), keyword,
                            viewingStatus, status);
        }
    }

    @Override
    public void onBarVisibleChange(int visible) {
        // Adjust the layout to the information bar visibility.
        switch (visible) {
            case View.VISIBLE:
                showInformationBar();
                break;
            case View.GONE:
            case View.INVISIBLE:
                hideInformationBar();
                break;
            default:
                // no op
                break;
        }
    }

    @Override
    public void onActionSelect(RelatedActionDialogFragment.RelatedAction action, String keyword,
            ViewingStatus viewingStatus, SNItem snItem) {
        // Disc info opens in the disc function. If that function is already shown it just displays
        // the info; otherwise the data is put into its container first and the function is then
        // selected.
        if (RelatedActionDialogFragment.RelatedAction.DISC_INFO.equals(action)) {
            DiscContainerFragment discFragment =
                    (DiscContainerFragment) findFragmentById("service:sony.com:mediaremote:discinfo");
            if (discFragment != null) {
                if (discFragment == mCurrentFragment) {
                    discFragment.showDiscInfo();
                } else {
                    discFragment.setDiscInfoToContainer();
                    selectFunction("service:sony.com:mediaremote:discinfo");
                }
            }
        } else {
            // Every other action goes to RelatedActionManager. The five search actions also add a
            // search-log entry for their web service type, and other actions log nothing.
            mActionManager.exec(action, keyword, viewingStatus, snItem);

            WebServiceType webServiceType = null;
            if (RelatedActionDialogFragment.RelatedAction.SEARCH_TWITTER.equals(action)) {
                webServiceType = WebServiceType.twitter;
            } else if (RelatedActionDialogFragment.RelatedAction.SEARCH_YOUTUBE.equals(action)) {
                webServiceType = WebServiceType.youtube;
            } else if (RelatedActionDialogFragment.RelatedAction.SEARCH_WIKIPEDIA.equals(action)) {
                webServiceType = WebServiceType.wikipedia;
            } else if (RelatedActionDialogFragment.RelatedAction.SEARCH_IMDB.equals(action)) {
                webServiceType = WebServiceType.imdb;
            } else if (RelatedActionDialogFragment.RelatedAction.SEARCH_CROSS_SERVICE.equals(action)) {
                webServiceType = WebServiceType.crossservicesearch;
            }
            if (webServiceType != null) {
                ActivityLogClient actLogClient = ((MediaRemote) getApplication()).getActivityLogClient();
                actLogClient.addSearchLog(webServiceType);
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Functions
    // ////////////////////////////////////////////////////////////////////////////////////

    /**
     * Search and get a fragment using the specified function ID.
     * Return null, if the specified function ID has been not added to the list of function table.
     *
     * @param functionId Function ID for searching.
     * @return A corresponding fragment, otherwise null.
     */
    public FunctionFragment findFragmentById(String functionId) {
        // Reads under the map lock, because the web-service task may be adding entries at the same
        // time.
        synchronized (mFragmentMap) {
            return mFragmentMap.get(functionId);
        }
    }

    public void selectFunction(String functionId) {
        // Runs the item's listener as a selection with no source, so FragmentFunctionListener logs
        // the screen without an execute type. Items with no listener, such as the game pad on a
        // device without an RDIS port, do nothing.
        FunctionListener listener = mFunctionList.findItemById(functionId).getListener();
        if (listener != null) {
            listener.onFunctionSelected(null);
        }
    }

    public void showFunctionList(boolean needsAnimation) {
        // Swaps in the function list and resets the navigation bar to the list state: title
        // Functions, device button on the left, hint button on the right.
        selectFragment(mFunctionListFragment, needsAnimation);
        mNavigationBar.setTitle(getString(R.string.IDMR_TEXT_COMMON_FUNC_FUNCTIONS), needsAnimation);
        setNavigationBarButton(NavigationBar.ButtonPlace.LEFT, NavigationButtonType.DEVICE, needsAnimation);
        setNavigationBarButton(NavigationBar.ButtonPlace.RIGHT, NavigationButtonType.HINT, needsAnimation);
    }

    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    public RemoteManager getRemoteManager() {
        return mRemoteManager;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public RdisClient getRdisClient() {
        return mRdisClient;
    }

    public RdisClient getSubRdisClient() {
        return mSubRdisClient;
    }

    /**
     * The activity itself is the listener, so fragments can route dialog choices back to
     * onActionSelect.
     */
    public RelatedActionDialogFragment.ActionSelectListener getActionSelectListener() {
        return this;
    }

    private void initFunctions() {
        // Create Functions.
        String remoteType = mCurrentDeviceRecord.getRemoteType();
        // A record without a remote type cannot produce functions, so the user is sent back to
        // device connection and this activity finishes.
        DevLog.d(LOG_TAG, "remote type = " + remoteType);
        if (remoteType == null) {
            DevLog.w(LOG_TAG, "remote type isn't defined, launch device connection");
            MainActivity.startConnectWithClear(this);
            finish();
            return;
        }

        // Setting each listener also creates and registers that item's fragment, so the
        // simple-remote and free-pad lookups below must come after this loop.
        mFunctionList = new FunctionFactory(this).create(mCurrentDeviceRecord);
        for (FunctionItem functionItem : mFunctionList) {
            functionItem.setListener(createFunctionListener(functionItem));
        }

        FunctionFragment simpleremoteFragment = findFragmentById("service:sony.com:mediaremote:simpleremote");
        FunctionFragment freepadFragment = findFragmentById("service:sony.com:mediaremote:freepad");
        if (simpleremoteFragment != null) {
            mRemoteManager.setSimpleRemoteFunction(simpleremoteFragment);
        }
        if (freepadFragment != null) {
            mRemoteManager.setFreePadFunction(freepadFragment);
        }

        // get web service
        mGetWebServiceTask = null;
        // Cleared so a later onResume can set the pending ID, and a pending ID from an earlier
        // initialization is not reused.
        mPendingFunctionStr = "";
        if (mCurrentDeviceRecord.isSupportAction(ActionType.GET_WEB_SERVICE_LIST)) {
            mGetWebServiceTask = new AsyncTask<Void, Void, Boolean>() {
                private View mProgress;
                private final FunctionList mWebFunctionList = new FunctionList();

                @Override
                protected void onPreExecute() {
                    mProgress = findViewById(android.R.id.progress);
                    mProgress.setVisibility(View.VISIBLE);
                }

                // Web items are built into the task's own list on the worker thread; their
                // fragments are registered there too, under the map lock.
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Web items are collected in the task's own list on the worker thread. They
                    // join mFunctionList on the UI thread in onPostExecute, which then sorts the
                    // list and hands it to the views through onLoadFunctions.
                    return loadWebFunctionList(mUnrClient.getWebServiceList(), mWebFunctionList);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Web items are added even when loading partly failed; loadWebFunctionList
                    // reports a failure but keeps the items it built.
                    mProgress.setVisibility(View.GONE);
                    mFunctionList.addAll(mWebFunctionList);
                    // On success any pending start function is opened and editing of the shortcuts
                    // is allowed. On failure the error dialog is shown and the shortcuts are built
                    // without editing.
                    if (result) {
                        if (findFragmentById(mPendingFunctionStr) != null) {
                            selectFunction(mPendingFunctionStr);
                        }
                        onLoadFunctions(true);
                    } else {
                        showDialog(DIALOG_ID_WEB_SERVICE_ERROR);
                        onLoadFunctions(false);
                    }
                }
            }.execute();
        } else {
            DevLog.d(LOG_TAG, "this device doesn't support web service");
            // Without web services the list is complete already, so the views are built at once
            // with editing allowed.
            onLoadFunctions(true);
        }

        mIsFunctionInitialize = true;
    }

    /**
     * Sorts the finished list by priority, builds the shortcut bar keyed by device, makes the list
     * fragment, and shows it unless a function is already on screen, for example one opened by
     * onResume.
     */
    private void onLoadFunctions(boolean enableEdit) {
        DevLog.d(LOG_TAG, "onLoadFunctions");

        mFunctionList.sortByPriority();

        String uuid = mCurrentDeviceRecord.getUuid();
        // For STRConfig device, append zone info to uuid to decide different shotcut item for difference zone.
        if (DeviceConfig.isStrRemoteDevice(mCurrentDeviceRecord.getRemoteType())) {
            // For STR remote devices the shortcut key also holds the zone, so each zone keeps its
            // own shortcuts; a uuid "U" with zone "2" gives "U_2".
            uuid += ("_" + mCurrentDeviceRecord.getStrZone());
        }
        mShortcutBar.initialize(uuid, mFunctionList, enableEdit);
        mFunctionListFragment = new FunctionListFragment(mFunctionList);
        mNavigationBar.setSubtitle(mCurrentDeviceRecord.getName(), mCurrentDeviceRecord.isDemoDevice());
        if (mCurrentFragment == null) {
            showFunctionList(false);
        }
    }

    /**
     * Turns each web service into a function item with a web fragment, returning false when the
     * list is null or when any download fails. A failed setting style or icon still produces an
     * item, with a null style or icon.
     */
    private boolean loadWebFunctionList(WebServiceList webServiceList, FunctionList functionList) {
        boolean successful = true;
        if (webServiceList == null) {
            DevLog.w(LOG_TAG, "web service doesn't exist");
            successful = false;
        } else {
            for (WebServiceItem webServiceItem : webServiceList) {
                String id = webServiceItem.getId();
                DevLog.d(LOG_TAG, "add web service : id = " + id);
                // Skip the CERS help service.
                if (id != null && id.equals("cers:help")) {
                    // That service ID gets no item and no fragment.
                    continue;
                }
                PlaneWebFragment webFragment = new PlaneWebFragment();

                String settingStyleUrl = webServiceItem.getSettingStyleUrl();
                ArrayList<WebControlBar.SettingStyleItem> list = WebServiceDownloader.downloadSettingStyle(settingStyleUrl);
                // A failure counts only when there was something to download: a non-empty style
                // URL that gave null.
                if (!TextUtils.isEmpty(settingStyleUrl) && list == null) {
                    DevLog.d(LOG_TAG, "download setting style failed");
                    successful = false;
                }
                webFragment.setSettingStyle(list);

                int priority = webServiceItem.getPriority();
                // Integer.MAX_VALUE is replaced by 2500 before sorting; a service reporting
                // Integer.MAX_VALUE gets priority 2500, while one reporting 100 keeps 100.
                priority = priority == Integer.MAX_VALUE ? 2500 : priority;
                // download icon
                ArrayList<WebServiceItem.ServiceIcon> iconList = webServiceItem.getServiceIconList();
                // As with the style, a null icon counts as a failure only when the service listed
                // at least one icon.
                Drawable drawable = WebServiceDownloader.downloadIcon(iconList);
                if (iconList != null && !iconList.isEmpty() && drawable == null) {
                    DevLog.d(LOG_TAG, "download icon failed");
                    successful = false;
                }
                FunctionItem item = new FunctionItem(id, webServiceItem.getTitle(), drawable,
                        priority, webServiceItem.getServiceUrl(), false);

                Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, webServiceItem.getServiceUrl());
                bundle.putString("user_agent", webServiceItem.getUserAgent());
                // The fragment receives the service URL and user agent as arguments, and is
                // registered under the service ID so findFragmentById and pending selections can
                // find it.
                item.setListener(new FragmentFunctionListener(this, registerFragment(id, webFragment, bundle), item
                        .getTitle()));
                functionList.add(item);
            }
        }
        return successful;
    }

    /**
     * Maps a built-in function ID to its listener and, for fragment-based functions, creates and
     * registers the fragment. An empty or unknown ID, or the game pad without an RDIS port, yields
     * null.
     */
    private FunctionListener createFunctionListener(FunctionItem item) {
        FunctionListener listener = null;
        String functionId = item.getId();

        if (!TextUtils.isEmpty(functionId)) {
            if (functionId.equals("service:sony.com:mediaremote:freepad")) {
                FunctionFragment freepadFragment = new FreePadContainerFragment();
                // Free pad and full remote both get the animation listener; onAnimStart only acts
                // for the full remote.
                freepadFragment.setFunctionAnimListener(mFunctionAnimListener);
                listener = new FragmentFunctionListener(this, registerFragment(
                        functionId, freepadFragment), item.getTitle());

            } else if (functionId.equals("service:sony.com:mediaremote:simpleremote")) {
                listener = new FragmentFunctionListener(this, registerFragment(
                        functionId, new SimpleRemoteContainerFragment()), item.getTitle());
            } else if (functionId.equals("service:sony.com:mediaremote:fullremote")) {
                FunctionFragment fullremoteFragment = new FullRemoteContainerFragment();
                fullremoteFragment.setFunctionAnimListener(mFunctionAnimListener);
                listener = new FragmentFunctionListener(this, registerFragment(
                        functionId, fullremoteFragment), item.getTitle());
            } else if (functionId.equals("service:sony.com:mediaremote:discinfo")) {
                // Registered under the disc-info ID either way; the value "support_disc_history"
                // only changes the ID given to the container, which then uses the disc-history
                // one.
                String value = item.getValue();
                String fragmentId = "service:sony.com:mediaremote:discinfo";
                if ("support_disc_history".equals(value)) {
                    fragmentId = "service:sony.com:mediaremote:dischistory";
                }
                listener = new DiscFragmentListener(this, registerFragment(functionId,
                        new DiscContainerFragment(fragmentId)), item.getTitle());
            } else if (functionId.equals("service:sony.com:mediaremote:catchthrow")) {
                Bundle bundle = new Bundle();
                bundle.putString(Intent.EXTRA_TEXT, item.getValue());
                listener = new CatchThrowFragmentListener(this, registerFragment(functionId,
                        new CatchThrowFragment(), bundle), item.getTitle());
            } else if (functionId.equals("service:sony.com:mediaremote:biv")) {
                Bundle bundle = new Bundle();
                // The browser fragment opens the display-app URL that the UnrClient reports.
                bundle.putString(Intent.EXTRA_TEXT, mUnrClient.getBivDisplayAppUrl());
                listener = new FragmentFunctionListener(this, registerFragment(functionId,
                        new BivWebFragment(), bundle), item.getTitle());
            } else if (functionId.equals("service:sony.com:mediaremote:settings")) {
                Bundle bundle = new Bundle();
                bundle.putInt(SettingsFragment.LAUNCH_MODE_KEY, SettingsFragment.LAUNCH_MODE_FROM_LAUNCHER);
                listener = new FragmentFunctionListener(this, registerFragment(
                        functionId, new SettingsFragment(), bundle), item.getTitle());
            } else if (functionId.equals("service:sony.com:mediaremote:imanual")) {
                listener = new ImanualFragmentListener(this, registerFragment(functionId,
                        new PlaneWebFragment()), item.getTitle(), item.getValue());
            } else if (functionId.equals("service:sony.com:rdis:gemepad")) {
                // The game pad needs an RDIS port. Its listener gets a Runnable that returns to
                // the function list, with no animation.
                if (!TextUtils.isEmpty(mCurrentDeviceRecord.getRdisPort())) {
                    listener = new GamePadFunctionListener(this, mUnrClient, new Runnable() {
                        @Override
                        public void run() {
                            showFunctionList(false);
                        }
                    });
                }
            } else if (functionId.equals("service:sony.com:mediaremote:networkaudioremote")) {
                // These two functions open other apps; the second also gets the fragment manager
                // for its auto-download path.
                listener = new ExternalFunctionListener(this, NetworkAudioRemoteConfig.getSetter());
            } else if (functionId.equals("service:sony.com:mediaremote:tvsideview")) {
                listener = new ExternalAutoDownloadFunctionListener(this, TVSideViewConfig.getSetter());
            }
        }

        return listener;
    }

    /**
     * Tags the fragment with its ID and stores it in the map. Registering an ID twice replaces the
     * earlier fragment.
     */
    private FunctionFragment registerFragment(String id, FunctionFragment fragment) {
        fragment.setFunctionId(id);
        // The web service task registers its fragments on its worker thread.
        synchronized (mFragmentMap) {
            // The lock is needed because this runs on the UI thread for built-in functions and on
            // the task's thread for web services.
            mFragmentMap.put(id, fragment);
        }
        return fragment;
    }

    /**
     * Arguments are set before the fragment is added, since it is not yet attached here.
     */
    private FunctionFragment registerFragment(String id, FunctionFragment fragment, Bundle bundle) {
        fragment.setArguments(bundle);
        return registerFragment(id, fragment);
    }

    /**
     * Replaces the shown fragment with the given one and returns whether it is now shown. It
     * returns false without a change when the fragment is null or already current, or when the old
     * fragment cannot be removed.
     */
    private boolean selectFragment(Fragment fragment, boolean needsAnimation) {
        boolean result = false;
        DevLog.d(LOG_TAG, "select fragment");
        if (fragment != null && !fragment.equals(mCurrentFragment)) {
            // Remove current fragment.
            if (mCurrentFragment != null) {
                // mCurrentFragment is cleared only after a successful removal. If the show below
                // then fails, it stays null and nothing is on screen.
                result = hideFragment(mCurrentFragment, needsAnimation);
                if (result) {
                    mCurrentFragment = null;
                } else {
                    return result;
                }
            }

            // Add selected fragment.
            result = showFragment(fragment, needsAnimation);
            if (result) {
                mCurrentFragment = fragment;
                if (fragment instanceof FunctionFragment) {
                    // Keeps the RemoteManager's idea of the current function in step; non-function
                    // fragments such as the list give null.
                    mRemoteManager.setCurrentFragmentId(((FunctionFragment) fragment).getFunctionId());
                } else {
                    mRemoteManager.setCurrentFragmentId(null);
                }
            }
        }
        return result;
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Fragments
    // ////////////////////////////////////////////////////////////////////////////////////

    private boolean showFragment(Fragment fragment, boolean needsAnimation) {
        // Refuses a fragment that is already added. Edit fragments go into the whole launcher
        // frame, the rest into the function frame; commitAllowingStateLoss lets a swap go through
        // even after the activity state has been saved.
        boolean result;
        if (fragment.isAdded()) {
            DevLog.d(LOG_TAG, "showFragment: fragment already added");
            result = false;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (needsAnimation) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            int viewFrameId = R.id.function_fragment_frame;
            if (fragment instanceof EditFunctionFragment) {
                viewFrameId = R.id.launcher_frame;
            }
            transaction.replace(viewFrameId, fragment).commitAllowingStateLoss();
            result = true;
        }
        return result;
    }

    private boolean hideFragment(Fragment fragment, boolean needsAnimation) {

        boolean result;
        // A fragment that is not added or has no activity cannot be removed, so false is returned
        // and the caller keeps the current fragment.
        if (!fragment.isAdded() || fragment.getActivity() == null) {
            DevLog.d(LOG_TAG, "hideFragment: fragment not added");
            result = false;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (needsAnimation) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            transaction.remove(fragment).commit();
            result = true;
        }
        return result;
    }

    private static enum NavigationButtonType {
        FUNCTIONS, DEVICE, HINT, NONE
    }

    /**
     * NONE sets the button with a null label and a null listener, which is how the right-hand
     * button is cleared.
     */
    private void setNavigationBarButton(NavigationBar.ButtonPlace place, NavigationButtonType buttonType,
            boolean needsAnimation) {
        switch (buttonType) {
            case FUNCTIONS:
                mNavigationBar.setButton(place, getString(R.string.IDMR_TEXT_COMMON_FUNC_FUNCTIONS),
                        mFunctionButtonListener, needsAnimation);
                break;
            case DEVICE:
                mNavigationBar.setButton(place, getString(R.string.IDMR_TEXT_COMMON_SELECT_DEVICE_STRING),
                        mDeviceButtonListener, needsAnimation);
                break;
            case HINT:
                mNavigationBar.setImageButton(place, R.drawable.ic_navibar_hint, mHintButtonListener, needsAnimation);
                break;
            case NONE:
                mNavigationBar.setButton(place, null, null, needsAnimation);
                break;
            default:
                // do nothing
        }
    }

    /**
     * Animates only transitions that open or leave the function list; switching between two
     * functions is instant.
     */
    private boolean needsFragmentAnimation(Fragment fragment) {
        return mFunctionListFragment != null
                && (mFunctionListFragment.equals(fragment) || mFunctionListFragment.equals(mCurrentFragment));
    }

    // ////////////////////////////////////////////////////////////////////////////////////
    // Listeners
    // ////////////////////////////////////////////////////////////////////////////////////

    private final View.OnClickListener mFunctionButtonListener = new View.OnClickListener() {
        // Left-hand navigation button while a function is open; returns to the list with
        // animation.
        @Override
        public void onClick(View v) {
            showFunctionList(true);
        }
    };

    /**
     * Right-hand button on the list screen; opens launcher help for the current device.
     */
    private final View.OnClickListener mHintButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HelpDialogFragment helpDialog = new HelpDialogFragment(HelpDialogFragment.HelpType.LAUNCHER,
                    mCurrentDeviceRecord);
            helpDialog.show(getSupportFragmentManager(), "help_dialog");
        }
    };

    /**
     * Left-hand button on the list screen; opens device connection.
     */
    private final View.OnClickListener mDeviceButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ConnectActivity.launch(LauncherActivity.this);
        }
    };

    /**
     * Padding the frame by the bar height keeps fragment content above the bar, and the shortcut
     * bar background changes with the bar's visibility.
     */
    private void showInformationBar() {
        DevLog.v(LOG_TAG, "showInformationBar");
        mInformationBar.setVisibility(View.VISIBLE);
        mFragmentFrame.setPadding(0, 0, 0, mInformationBarHeight);
        mShortcutBar.setBackgroundResource(R.drawable.bg_shortcutbar);
    }

    private void hideInformationBar() {
        DevLog.v(LOG_TAG, "hideInformationBar");
        mInformationBar.setVisibility(View.GONE);
        mFragmentFrame.setPadding(0, 0, 0, 0);
        mShortcutBar.setBackgroundResource(R.drawable.bg_shortcutbar_no_nowplayingbar);
    }

    /**
     * Listener for functions shown as fragments in the launcher frame. The fragment must be a
     * FunctionFragment, since the log call casts it.
     */
    public static class FragmentFunctionListener implements FunctionListener {
        private final LauncherActivity mActivity;
        private final Fragment mFragment;
        private final CharSequence mTitle;
        private final ActivityLogClient mActivityLogClient;

        public FragmentFunctionListener(LauncherActivity activity, Fragment fragment,
                CharSequence title) {
            super();
            mActivity = activity;
            mFragment = fragment;
            mTitle = title;

            mActivityLogClient = (((MediaRemote) mActivity.getApplication()).getActivityLogClient());
        }

        @Override
        public void onFunctionSelected(ExecuteType from) {
            DevLog.d(LOG_TAG, ">> onFunctionSelected  from : " + from);
            // A null source logs a plain screen view; a source adds the execute type to the log
            // entry.
            if (from == null) {
                mActivityLogClient.addShowScreenLog(((FunctionFragment) mFragment).getFunctionId());
            } else {
                mActivityLogClient.addShowScreenLog(((FunctionFragment) mFragment).getFunctionId(), from);
            }

            // Selecting the function already shown goes to onFunctionReselected, a no-op here that
            // subclasses can override, and does not touch the fragment.
            if (mFragment.equals(mActivity.getCurrentFragment())) {
                onFunctionReselected();
                return;
            }

            // Worked out before selectFragment changes the current fragment, since the answer
            // depends on what is shown now.
            final boolean needsFragmentAnimation = mActivity.needsFragmentAnimation(mFragment);

            // The navigation bar changes only when the swap succeeds. Remote containers keep the
            // existing right-hand button; all others clear it.
            if (mActivity.selectFragment(mFragment, needsFragmentAnimation)) {
                mActivity.getNavigationBar().setTitle(mTitle, needsFragmentAnimation);
                mActivity.setNavigationBarButton(NavigationBar.ButtonPlace.LEFT, NavigationButtonType.FUNCTIONS,
                        needsFragmentAnimation);

                // Hide right bar.
                if (!(mFragment instanceof RemoteContainerFragment)) {
                    mActivity.setNavigationBarButton(NavigationBar.ButtonPlace.RIGHT, NavigationButtonType.NONE,
                            needsFragmentAnimation);
                }
            }
        }

        protected void onFunctionReselected() {
            // NOP.
        }

        protected Fragment getFragment() {
            return mFragment;
        }
    }

    /**
     * Starts an external app through ExternalAppManager; no fragment is involved and nothing is
     * logged.
     */
    public static class ExternalFunctionListener implements FunctionListener {
        private final Activity mAcitivity;
        private final ExternalAppSetter mExternalAppSetter;

        public ExternalFunctionListener(Activity activity, ExternalAppSetter setter) {
            mAcitivity = activity;
            mExternalAppSetter = setter;
        }

        @Override
        public void onFunctionSelected(ExecuteType from) {
            DevLog.i("LauncherActivity", "click external function item");
            ExternalAppManager.getInstance(mExternalAppSetter).start(mAcitivity);
        }
    }

    /**
     * Like ExternalFunctionListener, but it also passes the fragment manager so the manager can
     * show UI when the app must be downloaded.
     */
    public static class ExternalAutoDownloadFunctionListener implements FunctionListener {
        private final LauncherActivity mAcitivity;
        private final ExternalAppSetter mExternalAppSetter;

        public ExternalAutoDownloadFunctionListener(LauncherActivity activity, ExternalAppSetter setter) {
            mAcitivity = activity;
            mExternalAppSetter = setter;
        }

        @Override
        public void onFunctionSelected(ExecuteType from) {
            DevLog.i("LauncherActivity", "click external function item");
            ExternalAppManager.getInstance(mExternalAppSetter)
                    .start(mAcitivity, mAcitivity.getSupportFragmentManager());
        }
    }

    /**
     * Registers the first accelerometer at UI rate. It does nothing when no accelerometer exists
     * or one is already registered, so repeated resumes do not register twice.
     */
    private void startSensor() {
        List<Sensor> sensorlist;
        sensorlist = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        if (sensorlist != null) {
            if (sensorlist.size() > 0) {
                if (mRegisteredSensor == null) {
                    mRegisteredSensor = sensorlist.get(0);
                    if (mRegisteredSensor != null) {
                        mSensorManager.registerListener(mSensorEventListener,
                                mRegisteredSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                }
            }
        }
    }

    private void pauseSensor() {
        // stop measuring sensors if the sensor is set.
        if (mRegisteredSensor != null) {
            // Clearing the field lets the next startSensor register again.
            mSensorManager.unregisterListener(mSensorEventListener);
            mRegisteredSensor = null;
        }
    }

    /**
     * Turns accelerometer gestures into commands. A shake sends its command only while face up;
     * face down sends the flip command with true, and face up or other with false.
     */
    private class SensorEventListenerImpl implements SensorEventListener {
        private final UnrClient mUnrClient;

        private SensorEventListenerImpl(UnrClient unrClient) {
            mUnrClient = unrClient;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nop
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Sends only on changes of flip state: the sequence FACE_DOWN, FACE_DOWN, FACE_UP
            // sends true once, nothing, then false once.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                switch (DetermineGesture.getStatus(event)) {
                    case SHAKE:
                        if (!mIsFaceDown) {
                            ShakeControlConfig.getInstance().SendCommandProcess(mUnrClient);
                        }
                        break;
                    case FACE_DOWN:
                        if (!mIsFaceDown) {
                            FlipControlConfig.getInstance().SendCommandProcess(mUnrClient, true);
                            mIsFaceDown = true;
                        }
                        break;
                    case FACE_UP:
                    case OTHER:
                        if (mIsFaceDown) {
                            FlipControlConfig.getInstance().SendCommandProcess(mUnrClient, false);
                            mIsFaceDown = false;
                        }
                        break;
                    default:
                        // Do nothing.
                        break;
                }
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, both only for shake or flip devices;
     * unplugging power resets gesture detection.
     */
    private final BroadcastReceiver mResetGestureReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    DetermineGesture.resetGesture();
                }
            }
        }
    };

    /*
     * for debugging memory usage
     */
    private void debugPrintNativeMemory() {
        // Logs this process's native PSS and dirty memory, using the first entry of the memory
        // info for its own PID.
        final int[] pids = new int[] { android.os.Process.myPid() };
        android.app.ActivityManager am = (android.app.ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        android.os.Debug.MemoryInfo memoryInfo = am.getProcessMemoryInfo(pids)[0];
        DevLog.d(LOG_TAG, "nativePss = " + memoryInfo.nativePss + ", nativePrivateDirty = " + memoryInfo.nativePrivateDirty
                + ", nativeSharedDirty = " + memoryInfo.nativeSharedDirty);
    }

    /**
     * False when the device has no web-service task, as well as while the task is pending or
     * running.
     */
    private boolean isGetWebServiceTaskFinished() {
        return mGetWebServiceTask != null && mGetWebServiceTask.getStatus() == AsyncTask.Status.FINISHED;
    }
}
