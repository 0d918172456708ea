/*
 * Singleton that supplies shake gestures to GestureControlCommon. It overrides that class's hooks:
 * getCommand and isSettingEnable read the shake fields of a device record. Each set*CommandList
 * method appends the gestures for one device family to the inherited mCommandIdList, and the order
 * of appending is the order the commands are listed in.
 */
package com.draratro.seconddisplay.functions.settings;

import com.draratro.seconddisplay.common.unr.DeviceRecord;

public class ShakeControlConfig extends GestureControlCommon {
	
	/**
	 * Created eagerly when the class loads. The private constructor leaves getInstance as the only
	 * way to get it.
	 */
	private static ShakeControlConfig instance = new ShakeControlConfig();
	
	private ShakeControlConfig() {}

	public static ShakeControlConfig getInstance() {
		return instance;
	}
	
	/**
	 * Every remote type is treated as supporting shake.
	 */
	public boolean isShakeSupportDevice(String remType) {
		return true;
	}

	@Override
	protected String getCommand(DeviceRecord device) {
		return device.getShakeCommand();
	}

	@Override
	protected boolean isSettingEnable(DeviceRecord device) {
		// Shake counts as enabled only when its flag is on and a command is stored. For example,
		// the flag on with an empty command gives false.
		return device.isShakeEnable() && !"".equals(getCommand(device));
	}
    /**
     * The command SettingsConfig.initialize assigns to BRAVIA and BRAVIA2012 devices.
     */
    public static final String BRAVIA_DEFAULT_COMMAND = "TrackID";

	@Override
	protected void setBdCommandList(String remType) {
		// For BDPlayer2012 and BDTheatreSystem2012, SEN goes second, giving 11 entries. Other BD
		// types get 10.
		mCommandIdList.add(GestureControlCommand.GESTURE_HOME);

		if (remType.equals("BDPlayer2012")
				|| remType.equals("BDTheatreSystem2012")) {
			// BDPlayer2012
			mCommandIdList.add(GestureControlCommand.GESTURE_SEN);
		}

		mCommandIdList.add(GestureControlCommand.GESTURE_POPUP_MENU);
		mCommandIdList.add(GestureControlCommand.GESTURE_PAUSE);
		mCommandIdList.add(GestureControlCommand.GESTURE_ENTER);
		mCommandIdList.add(GestureControlCommand.GESTURE_OPTIONS);
		mCommandIdList.add(GestureControlCommand.GESTURE_PLAY);
		mCommandIdList.add(GestureControlCommand.GESTURE_NEXT);
		mCommandIdList.add(GestureControlCommand.GESTURE_PREV);
		mCommandIdList.add(GestureControlCommand.GESTURE_STOP);
		mCommandIdList.add(GestureControlCommand.GESTURE_OPEN_CLOSE);
	}

	@Override
	protected void setNetboxCommandList(String remType) {
		// The "NetBox" type gets SEN_NETBOX2G after HOME, giving 9 entries. Other types get 8.
		mCommandIdList.add(GestureControlCommand.GESTURE_HOME);

		if (remType.equals("NetBox")) {
			mCommandIdList.add(GestureControlCommand.GESTURE_SEN_NETBOX2G);
		}

		mCommandIdList.add(GestureControlCommand.GESTURE_PAUSE);
		mCommandIdList.add(GestureControlCommand.GESTURE_ENTER);
		mCommandIdList.add(GestureControlCommand.GESTURE_OPTIONS);
		mCommandIdList.add(GestureControlCommand.GESTURE_PLAY);
		mCommandIdList.add(GestureControlCommand.GESTURE_NEXT);
		mCommandIdList.add(GestureControlCommand.GESTURE_PREV);
		mCommandIdList.add(GestureControlCommand.GESTURE_STOP);
	}

	@Override
	protected void setBraviaCommandList(boolean isJpRemote) {
		// Six entries, in the order appended here.
		mCommandIdList.add(GestureControlCommand.GESTURE_TRACKID);

		mCommandIdList.add(GestureControlCommand.GESTURE_CH_PLUS);
		mCommandIdList.add(GestureControlCommand.GESTURE_VOL_PLUS);
		mCommandIdList.add(GestureControlCommand.GESTURE_AUDIO);
		mCommandIdList.add(GestureControlCommand.GESTURE_CC_SUBTITLE);
		mCommandIdList.add(GestureControlCommand.GESTURE_INPUT);
	}

	@Override
	protected void setStrCommandList() {
		// Five entries for STR-family devices.
		mCommandIdList.add(GestureControlCommand.GESTURE_MENU);
		mCommandIdList.add(GestureControlCommand.GESTURE_MUTING);
		mCommandIdList.add(GestureControlCommand.GESTURE_SOUND_FIELD_PLUS);
		mCommandIdList.add(GestureControlCommand.GESTURE_PRESET_PLUS);
		mCommandIdList.add(GestureControlCommand.GESTURE_STR_INPUT);
	}

	@Override
	protected void setBtvCommandList() {
		// The three launch gestures come first, followed by ten remote keys, for 13 entries.
		mCommandIdList.add(GestureControlCommand.GESTURE_LAUNCH_TRACK_ID);
		mCommandIdList.add(GestureControlCommand.GESTURE_LAUNCH_CATCH_THROW);
		mCommandIdList.add(GestureControlCommand.GESTURE_LAUNCH_HELP_GUIDE);

		mCommandIdList.add(GestureControlCommand.GESTURE_HOME);
		mCommandIdList.add(GestureControlCommand.GESTURE_POPUP_MENU);
		mCommandIdList.add(GestureControlCommand.GESTURE_PAUSE);
		mCommandIdList.add(GestureControlCommand.GESTURE_ENTER);
		mCommandIdList.add(GestureControlCommand.GESTURE_OPTIONS);
		mCommandIdList.add(GestureControlCommand.GESTURE_PLAY);
		mCommandIdList.add(GestureControlCommand.GESTURE_NEXT);
		mCommandIdList.add(GestureControlCommand.GESTURE_PREV);
		mCommandIdList.add(GestureControlCommand.GESTURE_MUTING);
		mCommandIdList.add(GestureControlCommand.GESTURE_STOP);
	}

	@Override
	protected void setVaioTvCommandList(boolean haveTuner) {
		// With a tuner the list is HOME, CH+, VOL+, AUDIO, CC/subtitle and INPUT, six entries.
		// Without one it is HOME, VOL+ and INPUT.
		mCommandIdList.add(GestureControlCommand.GESTURE_HOME);
		if (haveTuner) {
			mCommandIdList.add(GestureControlCommand.GESTURE_CH_PLUS);
		}
		mCommandIdList.add(GestureControlCommand.GESTURE_VOL_PLUS);
		if (haveTuner) {
			mCommandIdList.add(GestureControlCommand.GESTURE_AUDIO);
			mCommandIdList.add(GestureControlCommand.GESTURE_CC_SUBTITLE);
		}
		mCommandIdList.add(GestureControlCommand.GESTURE_INPUT);
	}
}
