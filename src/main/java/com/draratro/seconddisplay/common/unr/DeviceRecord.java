/*
 * Keeps everything known about one device in a single mutable record, filled from three sources:
 * fromDescription parses the device's XML description, the public setters take the user's
 * settings, and the package sets the runtime state. toJson and fromJson store and restore the
 * advertised data and the settings, nesting a sub-device's record inside its parent's. The active,
 * connected and demo flags are never stored, so they come back false. When a device is found
 * again, takeDescription copies the newly parsed description onto the stored record, so the user's
 * name and settings survive. Several support flags are derived from whether the matching URL or
 * address is non-empty.
 */
package com.draratro.seconddisplay.common.unr;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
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
    /**
     * Starts as "", and fromDescription and fromJson only ever set non-null strings, so it stays
     * non-null unless setRemoteType passes null.
     */
    private String mRemoteType = "";
    /**
     * Holds one entry per subRemoteType element, in document order; duplicates are kept.
     */
    private List<String> mSubRemoteTypeList = new ArrayList<String>();
    private String mGeneration;
    private String mUnrVersion;
    private int mRegisterMode;
    /**
     * Final so that takeDescription refills it in place. It holds only actions that map to an
     * ActionType constant, because addSupportAction drops unknown names.
     */
    private final Set<ActionType> mSupportActions = new HashSet<ActionType>();
    /**
     * Command names exactly as the description gives them, with no conversion, so isCommandSupport
     * needs the exact, case-sensitive name.
     */
    private final Set<String> mSupportCommands = new HashSet<String>();
    private boolean mBivSupport;
    private boolean mSupportImanual;
    /** The device's pages: its internet video page, its cross-service search and its manual. */
    private String mBivDisplayAppUrl;
    private String mBivCrossSearchUrl;
    private String mImanualUrl;
    private boolean mNotificationSupport;
    private boolean mWolSupport;
    /**
     * Stays "" rather than null until a description gives an rdisPort element.
     */
    private String mRdisPort = "";
    private String mRdisVesion;
    private boolean mRdisSessionControl;
    private String mIpAddress;
    /**
     * The icons the device advertises in its description; the user's chosen icon is mIconInfo
     * below and is stored under its own key.
     */
    private ArrayList<IconInfo> mIconInfoList = new ArrayList<IconInfo>();
    /**
     * The description URL; fromDescription takes mIpAddress from its host.
     */
    private String mLocation;
    private String mWolMac;

    // Settings of the user.
    private String mSubRemoteType = "";
    /**
     * Must stay non-null, because toJson calls mIconInfo.toJson() with no null check.
     */
    private IconInfo mIconInfo = new IconInfo();
    private String mStrZone = "";
    private boolean mShakeEnable;
    private String mShakeCommand = "";
    private boolean mFlipEnable;
    private String mFlipCommand = "";
    private boolean mKeyboardSyncEnable;
    private boolean mRemoteSyncEnable;
    private int mWidgetTypeId;
    /**
     * Another record attached to this one and stored nested inside this record's JSON. This class
     * does not keep the two flags after it in step with it.
     */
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

    /**
     * Returns the record's own list, not a copy, so adding to it changes the record.
     */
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

    /**
     * Matches by enum constant, so only actions that went through toActionType or fromJson count.
     */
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

    public String getBivDisplayAppUrl() {
        return mBivDisplayAppUrl;
    }

    public String getBivCrossSearchUrl() {
        return mBivCrossSearchUrl;
    }

    public String getImanualUrl() {
        return mImanualUrl;
    }

    public boolean isNotificationSupport() {
        return mNotificationSupport;
    }

    /**
     * True only when the description's wolMac text was non-empty, or when the restored record said
     * so.
     */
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

    /**
     * Returns the live list, which takeDescription may replace with another object.
     */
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

    /**
     * Package-private, so only this package changes the connection state, and toJson does not
     * store it.
     */
    void setConnected(boolean connected) {
        mConnected = connected;
    }

    /** The URL of the device's description; its other requests go beside it. */
    String getLocation() {
        return mLocation;
    }

    /** The MAC address that Wake-on-LAN packets for the device carry. */
    String getWolMac() {
        return mWolMac;
    }

    /** The demo device's remote type, which its remotes follow. */
    void setRemoteType(String remoteType) {
        mRemoteType = remoteType;
    }

    void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    /**
     * Takes what the device's description now gives, found at the address it now answers from;
     * the user's name for it and settings stay.
     */
    void takeDescription(DeviceRecord found) {
        // Copies every advertised field, including the IP address and location, and leaves the
        // uuid, the name, the user settings, the sub-device and the runtime flags untouched. The
        // sub-remote-type and icon lists are taken over as the same objects, not copies, so found
        // and this record share them afterwards. mSubRemoteType is not checked against the new
        // list.
        mModelName = found.mModelName;
        mDDModelName = found.mDDModelName;
        mRemoteType = found.mRemoteType;
        mSubRemoteTypeList = found.mSubRemoteTypeList;
        mGeneration = found.mGeneration;
        mUnrVersion = found.mUnrVersion;
        mRegisterMode = found.mRegisterMode;
        // Cleared before addAll, so actions the device no longer advertises are dropped instead of
        // kept from before.
        mSupportActions.clear();
        mSupportActions.addAll(found.mSupportActions);
        mSupportCommands.clear();
        mSupportCommands.addAll(found.mSupportCommands);
        mBivSupport = found.mBivSupport;
        mSupportImanual = found.mSupportImanual;
        mBivDisplayAppUrl = found.mBivDisplayAppUrl;
        mBivCrossSearchUrl = found.mBivCrossSearchUrl;
        mImanualUrl = found.mImanualUrl;
        mNotificationSupport = found.mNotificationSupport;
        mWolSupport = found.mWolSupport;
        mWolMac = found.mWolMac;
        mRdisPort = found.mRdisPort;
        mRdisVesion = found.mRdisVesion;
        mRdisSessionControl = found.mRdisSessionControl;
        mIpAddress = found.mIpAddress;
        mIconInfoList = found.mIconInfoList;
        mLocation = found.mLocation;
    }

    /** Adds an action by the name a description gives it, such as "getContentInformation". */
    void addSupportAction(String name) {
        // Names with no matching constant map to null and are skipped, so they do not fail the
        // parse.
        ActionType action = toActionType(name);
        if (action != null) {
            mSupportActions.add(action);
        }
    }

    /**
     * Builds the record of a device from its description, read at location.
     */
    static DeviceRecord fromDescription(String description, String location)
            throws XmlPullParserException, IOException {
        DeviceRecord record = new DeviceRecord();
        record.mLocation = location;
        record.mIpAddress = new URL(location).getHost();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(description));
        // Visits every element at any depth: attributes supply the icons, actions and commands,
        // and any other element except device is read as text.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("icon".equals(tag)) {
                // A missing or non-numeric width makes Integer.valueOf throw
                // NumberFormatException, which is unchecked and aborts the whole parse.
                record.mIconInfoList.add(new IconInfo(parser.getAttributeValue(null, "url"),
                        parser.getAttributeValue(null, "mimetype"),
                        Integer.valueOf(parser.getAttributeValue(null, "width"))));
            } else if ("action".equals(tag)) {
                record.addSupportAction(parser.getAttributeValue(null, "name"));
            } else if ("command".equals(tag)) {
                record.mSupportCommands.add(parser.getAttributeValue(null, "name"));
            } else if (!"device".equals(tag)) {
                record.setDescriptionField(tag, parser.nextText().trim());
            }
        }
        return record;
    }

    private void setDescriptionField(String tag, String value) {
        if ("uuid".equals(tag)) {
            mUuid = value;
        } else if ("friendlyName".equals(tag)) {
            mName = value;
        } else if ("modelName".equals(tag)) {
            mModelName = value;
        } else if ("ddModelName".equals(tag)) {
            mDDModelName = value;
        } else if ("remoteType".equals(tag)) {
            mRemoteType = value;
        } else if ("subRemoteType".equals(tag)) {
            // One of the remote controls the device comes with, for the user to choose from.
            mSubRemoteTypeList.add(value);
        } else if ("registerMode".equals(tag)) {
            // registerMode must be a decimal integer; "" or "2a" throws NumberFormatException out
            // of fromDescription.
            mRegisterMode = Integer.parseInt(value);
        } else if ("unrVersion".equals(tag)) {
            mUnrVersion = value;
        } else if ("generation".equals(tag)) {
            mGeneration = value;
        } else if ("wolMac".equals(tag)) {
            mWolMac = value;
            // An empty wolMac element turns Wake-on-LAN support off, and any text turns it on.
            mWolSupport = value.length() > 0;
        } else if ("notificationSupport".equals(tag)) {
            // parseBoolean is true only for "true" in any letter case, so "1" or "yes" reads as
            // false.
            mNotificationSupport = Boolean.parseBoolean(value);
        } else if ("rdisPort".equals(tag)) {
            mRdisPort = value;
        } else if ("rdisVersion".equals(tag)) {
            mRdisVesion = value;
        } else if ("rdisSessionControl".equals(tag)) {
            mRdisSessionControl = Boolean.parseBoolean(value);
        } else if ("bivDisplayAppUrl".equals(tag)) {
            // A device that has internet video gives its page, and its search beside it.
            mBivDisplayAppUrl = value;
            mBivSupport = value.length() > 0;
        } else if ("bivCrossSearchUrl".equals(tag)) {
            mBivCrossSearchUrl = value;
        } else if ("imanualUrl".equals(tag)) {
            mImanualUrl = value;
            // As with wolMac and the internet-video page, a non-empty URL is what turns support
            // on.
            mSupportImanual = value.length() > 0;
        }
    }

    /** "getContentInformation" names ActionType.GET_CONTENT_INFORMATION; null for others. */
    private static ActionType toActionType(String name) {
        // An underscore goes between each lowercase letter and the uppercase letter after it, and
        // the result is uppercased with Locale.US so the default locale cannot alter letters.
        // "sendContentURL" becomes "send_Content_URL" and then SEND_CONTENT_URL, and so does
        // "sendContentUrl". A null name throws NullPointerException.
        String constant = name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US);
        // A linear search over the constants: the first exact name match is returned, and no match
        // gives null.
        for (ActionType action : ActionType.values()) {
            if (action.name().equals(constant)) {
                return action;
            }
        }
        return null;
    }

    /**
     * The record as stored: what the device advertised and the user's settings.
     */
    JSONObject toJson() throws JSONException {
        // org.json's put removes the key when the value is null, so null fields, as in a record
        // never described, are left out. fromJson's optString(key, null) then restores them as
        // null.
        JSONObject json = new JSONObject();
        json.put("uuid", mUuid).put("name", mName).put("modelName", mModelName)
                .put("ddModelName", mDDModelName).put("remoteType", mRemoteType)
                .put("subRemoteTypeList", new JSONArray(mSubRemoteTypeList))
                .put("generation", mGeneration).put("unrVersion", mUnrVersion)
                .put("registerMode", mRegisterMode)
                .put("bivSupport", mBivSupport).put("supportImanual", mSupportImanual)
                .put("bivDisplayAppUrl", mBivDisplayAppUrl)
                .put("bivCrossSearchUrl", mBivCrossSearchUrl).put("imanualUrl", mImanualUrl)
                .put("notificationSupport", mNotificationSupport)
                .put("wolMac", mWolMac).put("wolSupport", mWolSupport)
                .put("rdisPort", mRdisPort).put("rdisVersion", mRdisVesion)
                .put("rdisSessionControl", mRdisSessionControl)
                .put("ipAddress", mIpAddress).put("location", mLocation)
                .put("subRemoteType", mSubRemoteType).put("iconInfo", mIconInfo.toJson())
                .put("strZone", mStrZone).put("shakeEnable", mShakeEnable)
                .put("shakeCommand", mShakeCommand).put("flipEnable", mFlipEnable)
                .put("flipCommand", mFlipCommand).put("keyboardSyncEnable", mKeyboardSyncEnable)
                .put("remoteSyncEnable", mRemoteSyncEnable).put("widgetTypeId", mWidgetTypeId)
                .put("subDeviceEnable", mSubDeviceEnable).put("isSubDevice", mIsSubDevice);
        // Actions are stored by enum name in the set's iteration order, which is not defined;
        // fromJson turns them back with valueOf.
        JSONArray actions = new JSONArray();
        for (ActionType action : mSupportActions) {
            actions.put(action.name());
        }
        json.put("actions", actions).put("commands", new JSONArray(mSupportCommands));
        JSONArray icons = new JSONArray();
        for (IconInfo icon : mIconInfoList) {
            icons.put(icon.toJson());
        }
        json.put("icons", icons);
        // The sub-device is written only when it is set, and fromJson checks has("subDevice") to
        // match.
        if (mSubDevice != null) {
            json.put("subDevice", mSubDevice.toJson());
        }
        return json;
    }

    /**
     * Expects the shape that toJson writes. subRemoteTypeList, iconInfo, actions, commands and
     * icons are required, and a missing one throws JSONException. Other missing keys fall back to
     * null, "", false or 0.
     */
    static DeviceRecord fromJson(JSONObject json) throws JSONException {
        DeviceRecord record = new DeviceRecord();
        record.mUuid = json.optString("uuid", null);
        record.mName = json.optString("name", null);
        record.mModelName = json.optString("modelName", null);
        record.mDDModelName = json.optString("ddModelName", null);
        // Read with the "" default, as are the RDIS port and the user's text settings below, so
        // fields that start as "" in a new record come back as "" rather than null.
        record.mRemoteType = json.optString("remoteType");
        JSONArray subRemoteTypes = json.getJSONArray("subRemoteTypeList");
        for (int i = 0; i < subRemoteTypes.length(); i++) {
            record.mSubRemoteTypeList.add(subRemoteTypes.getString(i));
        }
        record.mGeneration = json.optString("generation", null);
        record.mUnrVersion = json.optString("unrVersion", null);
        record.mRegisterMode = json.optInt("registerMode");
        record.mBivSupport = json.optBoolean("bivSupport");
        record.mSupportImanual = json.optBoolean("supportImanual");
        record.mBivDisplayAppUrl = json.optString("bivDisplayAppUrl", null);
        record.mBivCrossSearchUrl = json.optString("bivCrossSearchUrl", null);
        record.mImanualUrl = json.optString("imanualUrl", null);
        record.mNotificationSupport = json.optBoolean("notificationSupport");
        record.mWolMac = json.optString("wolMac", null);
        record.mWolSupport = json.optBoolean("wolSupport");
        record.mRdisPort = json.optString("rdisPort");
        record.mRdisVesion = json.optString("rdisVersion", null);
        record.mRdisSessionControl = json.optBoolean("rdisSessionControl");
        record.mIpAddress = json.optString("ipAddress", null);
        record.mLocation = json.optString("location", null);
        record.mSubRemoteType = json.optString("subRemoteType");
        record.mIconInfo = IconInfo.fromJson(json.getJSONObject("iconInfo"));
        record.mStrZone = json.optString("strZone");
        record.mShakeEnable = json.optBoolean("shakeEnable");
        record.mShakeCommand = json.optString("shakeCommand");
        record.mFlipEnable = json.optBoolean("flipEnable");
        record.mFlipCommand = json.optString("flipCommand");
        record.mKeyboardSyncEnable = json.optBoolean("keyboardSyncEnable");
        record.mRemoteSyncEnable = json.optBoolean("remoteSyncEnable");
        record.mWidgetTypeId = json.optInt("widgetTypeId");
        record.mSubDeviceEnable = json.optBoolean("subDeviceEnable");
        record.mIsSubDevice = json.optBoolean("isSubDevice");
        JSONArray actions = json.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            // valueOf throws IllegalArgumentException for a name with no constant, which aborts
            // the whole restore, not just that action.
            record.mSupportActions.add(ActionType.valueOf(actions.getString(i)));
        }
        JSONArray commands = json.getJSONArray("commands");
        for (int i = 0; i < commands.length(); i++) {
            record.mSupportCommands.add(commands.getString(i));
        }
        JSONArray icons = json.getJSONArray("icons");
        for (int i = 0; i < icons.length(); i++) {
            record.mIconInfoList.add(IconInfo.fromJson(icons.getJSONObject(i)));
        }
        if (json.has("subDevice")) {
            // The sub-device goes through this same method, so its JSON needs the same required
            // keys; a subDevice value that is not an object throws JSONException.
            record.mSubDevice = fromJson(json.getJSONObject("subDevice"));
        }
        return record;
    }
}
