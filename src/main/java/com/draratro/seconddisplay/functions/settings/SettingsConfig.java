/*
 * Static rules keyed on a device's remote-type string. initialize resets per-device settings to
 * defaults, fills in sub remote types, then saves the record. The other methods tell the settings
 * screens which options apply to a device.
 */
package com.draratro.seconddisplay.functions.settings;

import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;

public class SettingsConfig {
	
	/**
	 *	 本体によって以下の要素を設定する。
	 *		サブリモート
	 *		Widgetタイプ
	 *		シェイクコントロール
	 *		フリックコントロール
	 *	 また、不正なDB値があれば補正する。
	 * @param unrClient
	 * @param device
	 */
	public static boolean initialize(UnrClient unrClient, DeviceRecord device) {
		// A null device saves nothing and returns false.
		boolean ret = false;
		
		if(device != null) {
			// getRemoteType must not return null, because equals is called on it below.
			String remType = device.getRemoteType();
			
			device.setWidgetTypeId(WidgetTypeConfig.getDefaultWidgetType(remType));
			// Shake and flip are switched off for every type first. Only the two BRAVIA branches
			// switch shake back on.
			device.setShakeEnable(false);
			device.setFlipEnable(false);
			
			//BD
			if(remType.equals("BDPlayer2010")) {
				// Only the exact combined value "RMT-B107P/108P" maps to "RMT-B107P". Every other
				// value, empty or not, becomes "RMT-B107A".
				if ("RMT-B107P/108P".equals(device.getSubRemoteType())) {
					device.setSubRemoteType("RMT-B107P");
				} else {
					device.setSubRemoteType("RMT-B107A");
				}
			} else if(remType.equals("BDPlayer2011")) {
				// Unlike the BDPlayer2010 branch, this branch and the similar ones below set a
				// default only when the value is empty, so a stored value is kept.
				if("".equals(device.getSubRemoteType())) {					
					device.setSubRemoteType("RMT-B109A");
				}
			} else if(remType.equals("BDPlayer")
					|| remType.equals("BDPlayer2012")) {				
			} else if(remType.equals("BDTheatreSystem2010")) {
				if("".equals(device.getSubRemoteType())) {					
					device.setSubRemoteType("BDV3G");
				}
			} else if(remType.equals("BDTheatreSystem")
					|| remType.equals("BDTheatreSystem2012")) {
			//MediaPlayer
			} else if(remType.equals("MediaPlayer2010")) {
				if("".equals(device.getSubRemoteType())) {					
					device.setSubRemoteType("NetBox1G");
				}
			//NetBox
			} else if(remType.equals("NetBox")) {
				if("".equals(device.getSubRemoteType())) {					
					device.setSubRemoteType("RMT-D302");
				}
			} else if(remType.equals("BRAVIA")) {
				device.setShakeEnable(true);
				device.setShakeCommand(ShakeControlConfig.BRAVIA_DEFAULT_COMMAND);
			} else if(remType.equals("BRAVIA2012")) {
				device.setShakeEnable(true);
				device.setShakeCommand(ShakeControlConfig.BRAVIA_DEFAULT_COMMAND);
			//STR
			} else if(DeviceConfig.isStrRemoteDevice(remType)) {
				if("".equals(device.getSubRemoteType())) {					
					device.setSubRemoteType("STR_Zone1");
				}
				if("".equals(device.getStrZone())) {					
					device.setStrZone("Main Zone");
				}
			//VAIO
			} else if(remType.equals("VAIO(TV) with tuner")) {
				
			} else if(remType.equals("VAIO(TV) without tuner")) {
				
			}
			// The record is saved for every non-null device, whichever branch ran.
			unrClient.saveDeviceRecord(device);
			ret = true;
		}
		
		return ret;
	}

	/**
	 * undef remoteTypeのデバイスか否か
	 */
	public static boolean needRemoteType(String remType) {
		// True for any type not listed, including unknown ones.
		return !(
			remType.equals("BDTheatreSystem2010")
			|| remType.equals("MediaPlayer2010")
			|| remType.equals("NetBox")
			|| remType.equals("STR")
			|| remType.equals("BRAVIA")
			|| remType.equals("BRAVIA2012")
			|| DeviceConfig.isBtvRemoteType(remType)
			|| remType.equals("VAIO(TV) with tuner")
			|| remType.equals("VAIO(TV) without tuner")
		);
	}

	/**
	 * シェイク対応デバイスか否か
	 */
	public static boolean needShakeToControl(String remType) {
		return true;
	}
	
	/**
	 * フリック離対応デバイスか否か
	 */
	public static boolean needFlipToControl(String remType) {
		return true;
	}
	
	/**
	 * IME対応デバイスか否か
	 */
	public static boolean needKeyboardSync(DeviceRecord device) {
		String remType = device.getRemoteType();
		
		// A demo device qualifies whatever its remote type.
		boolean ret = 
				remType.equals("BDPlayer")
				|| remType.equals("BDPlayer2012")
				|| remType.equals("BDTheatreSystem")
				|| remType.equals("BDTheatreSystem2012")
				|| remType.equals("BRAVIA")
				|| remType.equals("BRAVIA2012")
				|| remType.equals("STR")
				|| remType.equals("NetBox")
				|| remType.equals("VAIO(TV) with tuner")
				|| remType.equals("VAIO(TV) without tuner")
				|| device.isDemoDevice();
		
		return ret;
	}

	/**
	 * ゾーンセレクト対応デバイスか否か
	 */
	public static boolean needZoneSelect(String remType) {
		return remType.equals("STR");
	}
	
	/**
	 * リモートと同期モードの選択が可能か否か
	 */
	public static boolean needRemoteSync(DeviceRecord device) {
		String remType = device.getRemoteType();
		
		// The 2012 BD, BRAVIA and theatre types need a non-empty RDIS port. STR-family types need
		// notification support. Demo devices always qualify.
		boolean ret = 
			(remType.equals("BDPlayer2012")
					&& !("".equals(device.getRdisPort())))
			|| (remType.equals("BRAVIA2012")
					&& !("".equals(device.getRdisPort())))
			|| (remType.equals("BDTheatreSystem2012")
					&& !("".equals(device.getRdisPort())))
			|| (DeviceConfig.isStrRemoteDevice(remType)
						&& device.isNotificationSupport())
			|| device.isDemoDevice();
		
		return ret;
	}

	/**
	 * Widgetタイプが選択可能か否か
	 */
	public static boolean needWidgetTypeSelect() {
		// True only when more than one widget type is offered.
		return (WidgetTypeConfig.getWidgetTypeList().size() > 1);
	}
}
