package com.draratro.seconddisplay.common.unr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A device known to the application: what the device advertises, the user's settings for it and
 * its runtime state.
 */
public class DeviceRecord {

    // Advertised by the device.
    private String mUuid;
    private String mName;
    private String mModelName;
    private String mDDModelName;
    private String mRemoteType = "";
    private List<String> mSubRemoteTypeList = new ArrayList<String>();
    private String mGeneration;
    private String mUnrVersion;
    private int mRegisterMode;
    private final Set<ActionType> mSupportActions = new HashSet<ActionType>();
    private final Set<String> mSupportCommands = new HashSet<String>();
    private boolean mBivSupport;
    private boolean mSupportImanual;
    private boolean mNotificationSupport;
    private boolean mWolSupport;
    private String mRdisPort = "";
    private String mRdisVesion;
    private boolean mRdisSessionControl;
    private String mIpAddress;
    private ArrayList<IconInfo> mIconInfoList = new ArrayList<IconInfo>();

    // Settings of the user.
    private String mSubRemoteType = "";
    private IconInfo mIconInfo = new IconInfo();
    private String mStrZone = "";
    private boolean mShakeEnable;
    private String mShakeCommand = "";
    private boolean mFlipEnable;
    private String mFlipCommand = "";
    private boolean mKeyboardSyncEnable;
    private boolean mRemoteSyncEnable;
    private int mWidgetTypeId;
    private DeviceRecord mSubDevice;
    private boolean mSubDeviceEnable;
    private boolean mIsSubDevice;

    // Runtime state.
    private boolean mActive;
    private boolean mConnected;
    private boolean mDemoDevice;

    public DeviceRecord() {
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDDModelName() {
        return mDDModelName;
    }

    public String getRemoteType() {
        return mRemoteType;
    }

    public String getSubRemoteType() {
        return mSubRemoteType;
    }

    public void setSubRemoteType(String subRemoteType) {
        mSubRemoteType = subRemoteType;
    }

    public List<String> getSubRemoteTypeList() {
        return mSubRemoteTypeList;
    }

    public String getGeneration() {
        return mGeneration;
    }

    public String getUnrVersion() {
        return mUnrVersion;
    }

    public int getRegisterMode() {
        return mRegisterMode;
    }

    public boolean isSupportAction(ActionType action) {
        return mSupportActions.contains(action);
    }

    public boolean isCommandSupport(String command) {
        return mSupportCommands.contains(command);
    }

    public boolean isBivSupport() {
        return mBivSupport;
    }

    public boolean isSupportImanual() {
        return mSupportImanual;
    }

    public boolean isNotificationSupport() {
        return mNotificationSupport;
    }

    public boolean isWolSupport() {
        return mWolSupport;
    }

    public String getRdisPort() {
        return mRdisPort;
    }

    public String getRdisVesion() {
        return mRdisVesion;
    }

    public boolean isRdisSessionControl() {
        return mRdisSessionControl;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public IconInfo getIconInfo() {
        return mIconInfo;
    }

    public void setIconInfo(IconInfo iconInfo) {
        mIconInfo = iconInfo;
    }

    public ArrayList<IconInfo> getIconInfoList() {
        return mIconInfoList;
    }

    public String getStrZone() {
        return mStrZone;
    }

    public void setStrZone(String strZone) {
        mStrZone = strZone;
    }

    public boolean isShakeEnable() {
        return mShakeEnable;
    }

    public void setShakeEnable(boolean shakeEnable) {
        mShakeEnable = shakeEnable;
    }

    public String getShakeCommand() {
        return mShakeCommand;
    }

    public void setShakeCommand(String shakeCommand) {
        mShakeCommand = shakeCommand;
    }

    public boolean isFlipEnable() {
        return mFlipEnable;
    }

    public void setFlipEnable(boolean flipEnable) {
        mFlipEnable = flipEnable;
    }

    public String getFlipCommand() {
        return mFlipCommand;
    }

    public void setFlipCommand(String flipCommand) {
        mFlipCommand = flipCommand;
    }

    public boolean isKeyboardSyncEnable() {
        return mKeyboardSyncEnable;
    }

    public void setKeyboardSyncEnable(boolean keyboardSyncEnable) {
        mKeyboardSyncEnable = keyboardSyncEnable;
    }

    public boolean isRemoteSyncEnable() {
        return mRemoteSyncEnable;
    }

    public void setRemoteSyncEnable(boolean remoteSyncEnable) {
        mRemoteSyncEnable = remoteSyncEnable;
    }

    public int getWidgetTypeId() {
        return mWidgetTypeId;
    }

    public void setWidgetTypeId(int widgetTypeId) {
        mWidgetTypeId = widgetTypeId;
    }

    public DeviceRecord getSubDevice() {
        return mSubDevice;
    }

    public void setSubDevice(DeviceRecord subDevice) {
        mSubDevice = subDevice;
    }

    public boolean isSubDeviceEnable() {
        return mSubDeviceEnable;
    }

    public void setSubDeviceEnable(boolean subDeviceEnable) {
        mSubDeviceEnable = subDeviceEnable;
    }

    public boolean isSubDevice() {
        return mIsSubDevice;
    }

    public void setIsSubDevice(boolean isSubDevice) {
        mIsSubDevice = isSubDevice;
    }

    public boolean isActive() {
        return mActive;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isDemoDevice() {
        return mDemoDevice;
    }

    public void setDemoDevice(boolean demoDevice) {
        mDemoDevice = demoDevice;
    }
}
