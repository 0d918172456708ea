/*
 * Shows the simple remote layout for the current device and routes hardware volume keys to it.
 * onCreate reads the current device from the application's UnrClient, records whether it is a Btv
 * remote type and sets volume support. getLayoutId picks the device layout, and dispatchKey sends
 * volume keys through RdisClient for Btv devices or as IRCC commands otherwise.
 */
package com.draratro.seconddisplay.functions.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.view.R;

public class SimpleRemoteFragment extends FunctionFragment {

	private SimpleOperationZone mSimpleOperationZone;
	private UnrClient mUnrClient;
	private RdisClient mRdisClient;
	private boolean mIsBtvDevice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
		// Without a UnrClient the Btv flag stays false and volume support is left unconfigured.
		if(mUnrClient != null) {
			DeviceRecord device = mUnrClient.getCurrentDeviceRecord();
			mIsBtvDevice = DeviceConfig.isBtvRemoteType(device.getRemoteType());
			mRdisClient = ((LauncherActivity) getActivity()).getRdisClient();
			VolumeControlConfig.setIsSupported(device.getRemoteType(), device.isDemoDevice());
		}
	}

	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		mSimpleOperationZone = (SimpleOperationZone) view.findViewById(R.id.simpleremote_simpleoperation_layout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mSimpleOperationZone != null) {
			// Replays the operation zone's view change animation each time the fragment resumes.
			mSimpleOperationZone.viewChangeAnim();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// References are dropped so the destroyed fragment holds no clients or views.
		mRdisClient = null;
		mUnrClient = null;
		mSimpleOperationZone = null;
	}

	@Override
	protected int getLayoutId() {
		DeviceRecord device = null;
		if(mUnrClient != null) {
			device = mUnrClient.getCurrentDeviceRecord();
		}
		int resId = RemoteLayoutConfig.getSimpleRemoteLayoutId(getActivity(), device);

		// 0 means no layout matched the device, or no device was found, so the default layout is
		// used.
		if (resId == 0) {
			resId = R.layout.remote_default_layout;
		}

		return resId;
	}

	public boolean dispatchKey(KeyEvent event) {
		if (mIsBtvDevice) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN ||
					event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				// Both down and up actions are forwarded, so the receiver sees the whole press;
				// other keys fall through and return false.
				mRdisClient.sendKeyEvent(event.getKeyCode(), event.getAction());
				return true;
			}
		} else {
			// Only key-down sends one HIT; an empty command string means the key has no volume
			// command and is left unhandled.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				String volumeString = VolumeControlConfig.getIrccVolumeCommand(event.getKeyCode());
				if (!TextUtils.isEmpty(volumeString)) {
					mUnrClient.sendKey(mUnrClient.getCurrentDeviceRecord(), volumeString, UnrClient.Control.HIT, 1);
					return true;
				}
			}
		}
		return false;
	}
}
