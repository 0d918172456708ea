/*
 * Hosts the free pad remote and routes hardware volume keys for the current device. onCreate reads
 * the current device record from the application's UnrClient and fixes three things: whether the
 * device is BTV, whether the scroll bar may follow the web browse status, and volume support. The
 * layout is picked per device in getLayoutId, and the scroll bar and pad zone are looked up from
 * it in onInitialCreateView. Each onResume pushes the RemoteManager's web browse status into
 * setScrollBarEnable. dispatchKey sends volume keys through the RdisClient for BTV devices and as
 * IRCC commands through the UnrClient for the others.
 */
package com.draratro.seconddisplay.functions.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.view.R;

/**
 * Freepad Fragment for the remote control function.
 */
public class FreePadFragment extends FunctionFragment {
    private static final String TAG = FreePadFragment.class.getSimpleName();

    private UnrClient mUnrClient;
    private RdisClient mRdisClient;
    private ScrollBarLayout mScrollBar;
    private FreePadZone mFreePadZone;

    // The flag for the ScrollBar that follows the web browse status.
    private boolean mIsScrollBarSwitchable = true;

    private boolean mIsBtvDevice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaRemote application = (MediaRemote) getActivity().getApplication();
        mUnrClient = application.getUnrClient();

        // Without a client, the scroll bar stays switchable, mIsBtvDevice stays false
        // and volume support is not set.
        if (mUnrClient != null) {
            // The scrollbar is always shown for BTV devices and demo devices,
            // it follows the web browse status for the others.
            DeviceRecord record = mUnrClient.getCurrentDeviceRecord();

            // This flag picks the branch in dispatchKey. It can only become true inside this
            // block, so whenever it is true, mRdisClient was assigned on the next lines.
            mIsBtvDevice = DeviceConfig.isBtvRemoteType(record.getRemoteType());

            LauncherActivity activity = (LauncherActivity) getActivity();
            mRdisClient = activity.getRdisClient();

            // Outcomes: demo device gives false, non-demo BTV gives false, and any other non-demo
            // device gives true. So only non-demo, non-BTV devices let the web browse status move
            // the scroll bar.
            if (!record.isDemoDevice()) {
                if (DeviceConfig.isBtvRemoteType(record.getRemoteType())) {
                    mIsScrollBarSwitchable = false;
                } else {
                    mIsScrollBarSwitchable = true;
                }
            } else {
                mIsScrollBarSwitchable = false;
            }

            // Volume support depends on both the remote type and the demo flag. It is left
            // untouched when there is no client.
            VolumeControlConfig.setIsSupported(record.getRemoteType(), record.isDemoDevice());
        }
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        // Both views come from the layout returned by getLayoutId. If that layout lacks them, they
        // stay null, and setScrollBarEnable and onFunctionAnimEnd check for that.
        mScrollBar = (ScrollBarLayout) view.findViewById(R.id.freepad_scrollbar_layout);
        mFreePadZone = (FreePadZone) view.findViewById(R.id.freepad_freepadzone_layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        LauncherActivity activity = (LauncherActivity) getActivity();
        RemoteManager remoteManager = activity.getRemoteManager();

        // This runs on every resume, so the bar catches up with any browse status change made
        // while the fragment was paused. It has no effect when the bar is not switchable.
        setScrollBarEnable(remoteManager.isWebBrowseStatusEnable());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Once these are null, setScrollBarEnable and onFunctionAnimEnd do nothing on a destroyed
        // fragment.
        mRdisClient = null;
        mUnrClient = null;
        mScrollBar = null;
        mFreePadZone = null;
    }

    @Override
    protected int getLayoutId() {
        // With no client, the record stays null and the layout lookup receives null.
        DeviceRecord record = null;
        if (mUnrClient != null) {
            record = mUnrClient.getCurrentDeviceRecord();
        }

        // Gets the view ID by each device and specification.
        int layoutId = RemoteLayoutConfig.getFreePadLayoutId(getActivity(), record);

        // 0 is not a valid Android resource ID, so it is treated as "no device layout" and the
        // default remote layout is used instead.
        if (layoutId == 0) {
            layoutId = R.layout.remote_default_layout;
        }

        return layoutId;
    }

    @Override
    public void onFunctionAnimStart() {
        DevLog.d(TAG, ">>> onFunctionAnimStart");
    }

    @Override
    public void onFunctionAnimEnd() {
        DevLog.d(TAG, ">>> onFunctionAnimEnd");

        if (mFreePadZone != null) {
            // The pad's intro image starts only once the function's transition animation has
            // finished.
            mFreePadZone.showInitAnimation();
        }
    }

    /**
     * This method dispatch the KeyEvent.
     * 
     * @param event [IN] KeyEvent
     * @return dispatched:true / not dispatched:false
     */
    public boolean dispatchKey(KeyEvent event) {
        // BTV devices send both the down and the up of volume keys with their action, and every
        // other key returns false. Other devices send only ACTION_DOWN events that map to a
        // non-empty IRCC command. For example, VOLUME_UP with ACTION_UP on a non-BTV device sends
        // nothing and returns false.
        boolean ret = true;

        if (mIsBtvDevice) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                mRdisClient.sendKeyEvent(event.getKeyCode(), event.getAction());
            } else {
                ret = false;
            }
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                String cmd = VolumeControlConfig.getIrccVolumeCommand(event.getKeyCode());
                if (!TextUtils.isEmpty(cmd)) {
                    // Each down event sends one HIT. Android delivers key auto-repeat as further
                    // ACTION_DOWN events, so a held key sends one hit per repeat.
                    mUnrClient.sendKey(mUnrClient.getCurrentDeviceRecord(), cmd,
                            UnrClient.Control.HIT, 1);
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Sets ScrollBar
     * 
     * @param isToEnable
     */
    protected void setScrollBarEnable(boolean isToEnable) {
        // Does nothing before onInitialCreateView, after onDestroy, or when the switchable flag
        // is false. INVISIBLE keeps the bar's layout space.
        if (mScrollBar != null && mIsScrollBarSwitchable) {
            // This runs only when the bar exists and is switchable.
            if (isToEnable) {
                mScrollBar.setVisibility(View.VISIBLE);
            } else {
                mScrollBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
