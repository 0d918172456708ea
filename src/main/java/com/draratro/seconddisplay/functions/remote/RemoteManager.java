/*
 * Decides which remote screen the launcher shows, driven by status notifications from the
 * connected device. notifyStatus re-reads the device record's keyboard and remote sync switches,
 * then checks text input status first, cursor display status second and browse status last. It
 * either asks LauncherActivity to select a function or tells the shown container fragment to move.
 * setCurrentFragmentId keeps the current id in step with the shown screen, the last simple or full
 * remote to go back to, and per-screen cancel flags that stop a screen the user left from
 * reopening until its status clears.
 */
package com.draratro.seconddisplay.functions.remote;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.BrowseStatus;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.NotifyStatus;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;

public class RemoteManager {
    /**
     * Function id used when no last or start function applies; not final because the constructor
     * swaps it to the full remote for a second-zone STR device.
     */
    private String DEFAULT_FUNCTION_ID = "service:sony.com:mediaremote:simpleremote";
    /**
     * Screen the free pad goes back to; setCurrentFragmentId only ever sets it to the simple or
     * full remote, or resets it to the default.
     */
    private String mLastFunctionId = DEFAULT_FUNCTION_ID;
    /**
     * Fallback target of changeToLastFunction when the last id equals the current free pad; only
     * ever assigned the default here.
     */
    private String mStartFunctionId = DEFAULT_FUNCTION_ID;

    /**
     * Holds only a FreePadContainerFragment, so the cast in notifyStatus holds.
     */
    private FunctionFragment mFreepadFunction;

    private final DeviceRecord mDeviceRecord;
    private final Context mContext;

    /**
     * Null until the first setCurrentFragmentId call; while null, no cancel flag is raised and
     * changeToLastFunction does nothing.
     */
    private String mCurrentFunctionId = null;
    private boolean mIsWebBrowseStatusEnable = false;
    private boolean mIsTextSyncEnable = false;
    private boolean mIsRemoteSyncEnable = false;

    /**
     * Each cancel flag is raised when the user leaves the matching screen, and the full remote one
     * also after each automatic switch. notifyStatus clears a flag when the status driving that
     * screen is gone.
     */
    private boolean mIsToCancelKeyboardSync = false;
    private boolean mIsToCancelFreePadSync = false;
    private boolean mIsToCancelFullRemoteSync = false;
    /**
     * One-way flag: setIsFullRemoteInitialAnimed sets it and nothing here clears it.
     */
    private boolean mIsFullRemoteInitialAnimed = false;
    private int mFullRemoteLastPosition = 0;

    /**
     * mCategory is the last category asked for through changeToFullRemote; mLastCategory is the
     * one last taken from a browse status, used to tell a new position from a repeat.
     */
    private RemoteCategory mCategory = RemoteCategory.NONE;
    private RemoteCategory mLastCategory = RemoteCategory.NONE;

    private static final String VolKeyTag = "volKey";
    private static final String TenKeyTag = "tenKey";
    private static final String FiveWayKeyTag = "fiveWayKey";
    private static final String PlayKeyTag = "playKey";
    private static final String InputKeyTag = "inputKey";
    private static final String PowerKeyTag = "powerKey";
    private static final String FeatureKeyTag = "featureKey";
    private static final String KaraokeKeyTag = "karaokeKey";
    private static final String OtherTag = "other";
    private static final String Other1Tag = "other1";
    private static final String Other2Tag = "other2";
    public static enum RemoteCategory {
        VOL_KEY, TEN_KEY, FIVE_WAY_KEY, PLAY_KEY, KARAOKE_KEY, INPUT_KEY, FEATURE_KEY, POWER_KEY, OTHER,OTHER1,OTHER2, NONE
    }

    /**
     * Exact, case-sensitive match of a browse position tag; a null or unknown tag gives NONE,
     * since the constant's equals is false for null. Example: "fiveWayKey" gives FIVE_WAY_KEY.
     */
    public static RemoteCategory getCategoryFromId(String position) {
        RemoteCategory ret = RemoteCategory.NONE;
        if(TenKeyTag.equals(position)) {
            ret = RemoteCategory.TEN_KEY;
        } else if (VolKeyTag.equals(position)) {
            ret = RemoteCategory.VOL_KEY;
        } else if (FiveWayKeyTag.equals(position)) {
            ret = RemoteCategory.FIVE_WAY_KEY;
        } else if (PlayKeyTag.equals(position)) {
            ret = RemoteCategory.PLAY_KEY;
        } else if (InputKeyTag.equals(position)) {
            ret = RemoteCategory.INPUT_KEY;
        } else if (PowerKeyTag.equals(position)) {
            ret = RemoteCategory.POWER_KEY;
        } else if (FeatureKeyTag.equals(position)) {
            ret = RemoteCategory.FEATURE_KEY;
        } else if (KaraokeKeyTag.equals(position)) {
            ret = RemoteCategory.KARAOKE_KEY;
        } else if (OtherTag.equals(position)) {
            ret = RemoteCategory.OTHER;
        } else if (Other1Tag.equals(position)) {
            ret = RemoteCategory.OTHER1;
        } else if (Other2Tag.equals(position)) {
            ret = RemoteCategory.OTHER2;
        }
        return ret;
    }
    public RemoteManager(Context context) {
        mContext = context;
        // The context must be a LauncherActivity whose application is MediaRemote; the device
        // record is captured once, so this manager keeps the device current at construction.
        mDeviceRecord = (((MediaRemote)((LauncherActivity)mContext).getApplication()).getUnrClient()).getCurrentDeviceRecord();

        if(DeviceConfig.isStrRemoteDevice(mDeviceRecord.getRemoteType())) {
            // For str second zone
            if("Zone2".equals(mDeviceRecord.getStrZone())) {
                // Field initialisers ran before this body, so mLastFunctionId and mStartFunctionId
                // keep the simple remote id until setCurrentFragmentId next resets them.
                DEFAULT_FUNCTION_ID = "service:sony.com:mediaremote:fullremote";
            }
        }
    }

    public void setFreePadFunction (FunctionFragment function) {
        // Other fragment types are ignored and leave any earlier free pad in place.
        if (function instanceof FreePadContainerFragment) {
            mFreepadFunction = function;
        }
    }

    public void setSimpleRemoteFunction(FunctionFragment function) {
    }

    public void setCurrentFragmentId (String fragmentID) {
        // Leaving the free pad, text input or full remote for a different id raises that screen's
        // cancel flag, while re-setting the same id raises none. Example: going from free pad to
        // simple remote while a cursor status stays on sets mIsToCancelFreePadSync, so
        // changeToFreePad then does nothing.
        if (mCurrentFunctionId != null && !mCurrentFunctionId.equals(fragmentID)) {
            if("service:sony.com:mediaremote:freepad".equals(mCurrentFunctionId)) {
                mIsToCancelFreePadSync = true;
            } else if("service:sony.com:mediaremote:textinput".equals(mCurrentFunctionId)) {
                mIsToCancelKeyboardSync = true;
            } else if("service:sony.com:mediaremote:fullremote".equals(mCurrentFunctionId)) {
                mIsToCancelFullRemoteSync = true;
            }
        }

        mCurrentFunctionId = fragmentID;

        // The simple and full remotes are recorded as the last function, the one that the free pad
        // goes back to; the free pad and text input keep it. Any other screen resets both the last
        // and the start function to the default.
        if("service:sony.com:mediaremote:simpleremote".equals(fragmentID)
                || "service:sony.com:mediaremote:fullremote".equals(fragmentID)) {
            mLastFunctionId = fragmentID;
        } else if(!"service:sony.com:mediaremote:freepad".equals(fragmentID)
                && !"service:sony.com:mediaremote:textinput".equals(fragmentID)) {
            mLastFunctionId = DEFAULT_FUNCTION_ID;
            mStartFunctionId = DEFAULT_FUNCTION_ID;
        }
    }

    public String getCurrentFragmentId() {
        return mCurrentFunctionId;
    }

    public void setButtonPressed (String command, long curPressTime) {

    }

    public void setFreeCursorTapped () {

    }

    public void notifyStatus(NotifyStatus textInputStatus, NotifyStatus webBrowseStatus, NotifyStatus cursorDisplayStatus, NotifyStatus browseStatus, boolean isFirstRecv) {
        // With no device record nothing happens, not even the web browse update.
        if(mDeviceRecord != null) {
            mIsTextSyncEnable = mDeviceRecord.isKeyboardSyncEnable();
            mIsRemoteSyncEnable = mDeviceRecord.isRemoteSyncEnable();
            if(textInputStatus != null) {
                // With text input present and a cursor or browse status missing, the free pad and
                // full remote cancel flags are cleared.
                if(cursorDisplayStatus == null || browseStatus == null) {
                    mIsToCancelFreePadSync = false;
                    mIsToCancelFullRemoteSync = false;
                }
                if("service:sony.com:mediaremote:freepad".equals(mCurrentFunctionId)
                        || "service:sony.com:mediaremote:simpleremote".equals(mCurrentFunctionId)
                        || "service:sony.com:mediaremote:fullremote".equals(mCurrentFunctionId)) {
                    // changeToTextInput still requires keyboard sync on and no keyboard cancel.
                    changeToTextInput();
                }
            } else {
                // With no text input status, the keyboard cancel flag no longer applies. A
                // screen goes back only while its sync is on, as it came.
                mIsToCancelKeyboardSync = false;
                if(mIsTextSyncEnable
                        && "service:sony.com:mediaremote:textinput".equals(mCurrentFunctionId)) {
                    changeToLastFunction();
                } else if (cursorDisplayStatus != null) {
                    if("service:sony.com:mediaremote:simpleremote".equals(mCurrentFunctionId)
                            || "service:sony.com:mediaremote:fullremote".equals(mCurrentFunctionId)) {
                        changeToFreePad();
                    }
                } else {
                    mIsToCancelFreePadSync = false;
                    if(mIsRemoteSyncEnable
                            && "service:sony.com:mediaremote:freepad".equals(mCurrentFunctionId)) {
                        changeToLastFunction();
                    } else if (browseStatus != null) {
                        // A position other than the last one handled clears the full remote
                        // cancel, so a new position can switch again after the user left the full
                        // remote; a repeat stays cancelled.
                        if(browseStatus instanceof BrowseStatus) {
                            RemoteCategory category = getCategoryFromId(((BrowseStatus) browseStatus).getPosition());
                            if(!mLastCategory.equals(category)) {
                                mIsToCancelFullRemoteSync = false;
                            }
                        }
                        if("service:sony.com:mediaremote:simpleremote".equals(mCurrentFunctionId)
                                || "service:sony.com:mediaremote:fullremote".equals(mCurrentFunctionId)
                                || "service:sony.com:mediaremote:freepad".equals(mCurrentFunctionId)) {
                            changeToFullRemote(browseStatus);
                        }
                    }  else {
                        // With no browse status, the next one may switch to the full remote again.
                        mIsToCancelFullRemoteSync = false;
                    }
                }
            }

            // Set on each call from whether a web browse status is present; the free pad's scroll
            // bar follows it.
            if(webBrowseStatus != null) {
                mIsWebBrowseStatusEnable = true;
            } else {
                mIsWebBrowseStatusEnable = false;
            }
            
            if(mFreepadFunction != null) {
                ((FreePadContainerFragment)mFreepadFunction).setScrollBarEnable(mIsWebBrowseStatusEnable);
            }
        }
    }


    public boolean isWebBrowseStatusEnable() {
        return mIsWebBrowseStatusEnable;
    }

    /**
     * Null is ignored but NONE is passed on. On the full remote already, the shown fragment moves;
     * otherwise the full remote is selected and can read the category through getCategory.
     */
    public void changeToFullRemote(RemoteCategory category) {
        if(category != null) {
            mCategory = category;
            if("service:sony.com:mediaremote:fullremote".equals(mCurrentFunctionId)) {
                FunctionFragment fullremote = ((LauncherActivity)mContext).findFragmentById("service:sony.com:mediaremote:fullremote");
                if(fullremote instanceof FullRemoteContainerFragment) {
                    ((FullRemoteContainerFragment)fullremote).moveToCategory(category);
                }
            } else {
                ((LauncherActivity)mContext).selectFunction("service:sony.com:mediaremote:fullremote");
            }
        }
    }

    protected RemoteCategory getCategory() {
        return mCategory;
    }

    public void setIsFullRemoteInitialAnimed() {
        mIsFullRemoteInitialAnimed = true;
    }

    public boolean isFullRemoteInitialAnimed() {
        return mIsFullRemoteInitialAnimed;
    }

    public void setFullRemotePosition(int pos) {
        mFullRemoteLastPosition = pos;
    }

    public int getFullRemoteLastPosition() {
        return mFullRemoteLastPosition;
    }

    private void changeToTextInput() {
        if(mIsTextSyncEnable && !mIsToCancelKeyboardSync) {
            FunctionFragment currentFunction = ((LauncherActivity)mContext).findFragmentById(mCurrentFunctionId);

            if(currentFunction instanceof RemoteContainerFragment) {
                ((RemoteContainerFragment)currentFunction).moveToTextInput(true);
            }
        }
    }

    private void changeToFreePad() {
        if(mIsRemoteSyncEnable && !mIsToCancelFreePadSync) {
            ((LauncherActivity)mContext).selectFunction("service:sony.com:mediaremote:freepad");
        }
    }

    private void changeToFullRemote(NotifyStatus browseStatus) {
        // Raising the cancel after switching stops repeated notifications with the same position
        // from moving the full remote again; a status that is not a BrowseStatus does nothing.
        if(mIsRemoteSyncEnable && !mIsToCancelFullRemoteSync) {
            if(browseStatus instanceof BrowseStatus) {
                RemoteCategory category = getCategoryFromId(((BrowseStatus)browseStatus).getPosition());
                mLastCategory = category;
                changeToFullRemote(category);
                mIsToCancelFullRemoteSync = true;
            }
        }
    }

    private void changeToLastFunction() {
        // Does nothing for the STR remote type or before any screen is set.
        if(!"STR".equals(mDeviceRecord.getRemoteType())
        && mCurrentFunctionId != null) {
            if(mCurrentFunctionId.equals("service:sony.com:mediaremote:textinput")) {
                // Skipped while the container shows a dialog.
                Fragment currentFunction = ((LauncherActivity)mContext).getCurrentFragment();
                if(currentFunction instanceof RemoteContainerFragment) {
                    if(!((RemoteContainerFragment)currentFunction).isDialogShowing()) {
                        ((RemoteContainerFragment)currentFunction).moveToRemote(true);
                    }
                }
            } else if (mCurrentFunctionId.equals("service:sony.com:mediaremote:freepad")) {
                // Returns to the last simple or full remote, using the start function when the
                // last id equals the free pad itself.
                if(mCurrentFunctionId != null && mCurrentFunctionId.equals(mLastFunctionId)) {
                    ((LauncherActivity)mContext).selectFunction(mStartFunctionId);
                } else {
                    ((LauncherActivity)mContext).selectFunction(mLastFunctionId);
                }
            }
        }
    }
}
