/*
 * Base for gesture settings that map a phone gesture to one command for the connected device.
 * Subclasses decide whether the setting is on, which command string is stored, and which commands
 * each device family offers. setCommandList picks a list builder from the remote type to fill
 * mCommandIdList, and getStringFromCommand searches that list for a label. SendCommandProcess
 * checks the setting and the connection, then routes the stored command to a launcher screen
 * switch, an Rdis key event or a UnrClient key, playing a sound on success. setLauncherActivity
 * must run before any launcher or Rdis command is dispatched.
 */
package com.draratro.seconddisplay.functions.settings;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.NowPlayingBarCommand;
import com.draratro.seconddisplay.functions.catchthrow.CatchThrowFragment;

import java.util.ArrayList;

public abstract class GestureControlCommon {
    private static final String TAG = GestureControlCommon.class.getSimpleName();
    /**
     * Sub-remote type suffix that puts core TV remotes into Japanese mode.
     */
    protected static final String CTV_JP_REMOTE_ENDS_WITH = "JP";
    /**
     * Null until the first setCommandList call, and reused by later calls.
     */
    protected ArrayList<GestureControlCommand> mCommandIdList;
    /**
     * Static, so every instance shares one launcher. Launcher switches and Rdis sends dereference
     * it.
     */
    private static LauncherActivity sLauncherActivity;

    /**
     * Refuses a null record, a disconnected record, or a record whose zone equals "Zone2". A
     * connected record with a null zone throws NullPointerException here.
     */
    public boolean canSendCommand (DeviceRecord record) {
        return record != null
                && record.isConnected()
                && !record.getStrZone().equals("Zone2");
    }

    protected abstract boolean isSettingEnable(DeviceRecord deviceRecord);
    protected abstract String getCommand(DeviceRecord dRecord);

    /**
     * Clearing instead of replacing keeps the same list object that getCommandIdList already
     * handed out. A remote type that matches no branch leaves the list empty.
     */
    public void setCommandList(DeviceRecord dRecord) {
        if (mCommandIdList != null) {
            mCommandIdList.clear();
        } else {
            mCommandIdList = new ArrayList<GestureControlCommand>();
        }

        String remoteType = dRecord.getRemoteType();

        // The predicates are tried in order, so the first family that matches the remote type
        // decides the list.
        if (DeviceConfig.isBdpRemoteDevice(remoteType) || DeviceConfig.isBdvRemoteDevice(remoteType)) {
            setBdCommandList(remoteType);
        } else if (DeviceConfig.isNetBoxRemoteDevice(remoteType)) {
            setNetboxCommandList(remoteType);
        } else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)) {
            // Japanese mode is on when the sub-remote type ends with "JP".
            setBraviaCommandList(dRecord.getSubRemoteType().endsWith(CTV_JP_REMOTE_ENDS_WITH));
        } else if (DeviceConfig.isStrRemoteDevice(remoteType)) {
            setStrCommandList();
        } else if (DeviceConfig.isBtvRemoteType(remoteType)) {
            setBtvCommandList();
        } else if (DeviceConfig.isVaioTvRemoteDevice(remoteType)) {
            boolean hasTuner = DeviceConfig.isVaioWithTuner(remoteType);
            setVaioTvCommandList(hasTuner);
        }
    }

    protected abstract void setBtvCommandList();

    protected abstract void setBraviaCommandList(boolean isJapaneseMode);

    protected abstract void setNetboxCommandList(String remoteType);

    protected abstract void setBdCommandList(String remoteType);

    protected abstract void setVaioTvCommandList(boolean hasTuner);

    /**
     * Precondition: setCommandList has run, otherwise the loop fails on a null list. Returns ""
     * when nothing matches. Because the loop breaks on the first match, duplicate command strings
     * resolve to the earlier entry.
     */
    protected String getStringFromCommand(String commandStr, DeviceRecord record) {
        boolean jpSelected = isShowJapaneseString(record.getRemoteType(), record.getSubRemoteType());

        String hitString = "";
        for (GestureControlCommand command : mCommandIdList) {
            if (command.mCommandStr.equals(commandStr)) {
                if (jpSelected) {
                    hitString = command.mStrJapanese;
                } else {
                    hitString = command.mStrEnglish;
                }
                break;
            }
        }

        return hitString;
    }

    /**
     * Only two families can show Japanese: BD player sub-types ending in "J", and core TV
     * sub-types ending in "JP". Any other remote type gives English.
     */
    public boolean isShowJapaneseString(String remoteType, String subRemoteType) {
        DevLog.d(TAG, "isShowJapaneseString() remoteType:" + remoteType + " subRemoteType:" + subRemoteType );
        boolean ret = false;
        if(DeviceConfig.isBdpRemoteDevice(remoteType)) {
            ret = subRemoteType.endsWith("J");
        } else if(DeviceConfig.isCoreTvRemoteDevice(remoteType)){
            ret = subRemoteType.endsWith("JP");
        }
        return ret;
    }

    protected abstract void setStrCommandList();

    /**
     * Single-call path: the whole command string is sent unsplit, so a "FLIP:" entry goes out
     * exactly as stored.
     */
    private void SendIrcc(UnrClient unrClient) {
        DeviceRecord record = unrClient.getCurrentDeviceRecord();
        unrClient.sendKey(unrClient.getCurrentDeviceRecord(), getCommand(record), UnrClient.Control.HIT, 1);
        SoundEffect.PlaySound(SoundEffect.SHAKE_ON);
    }

    /**
     * For "FLIP:MuteOn,MuteOff", up=true sends "MuteOn" and up=false sends "MuteOff". A non-flip
     * command is sent only when up is true, and the other call returns with no sound.
     */
    private void SendIrcc(UnrClient unrClient, boolean up) {
        DeviceRecord record = unrClient.getCurrentDeviceRecord();
        String commandStr = getCommand(record);
        if (GestureControlCommand.isFlipSwitchCommand(commandStr) ) {
            if (up) {
                commandStr = GestureControlCommand.getFlipDownCommand(commandStr);
            } else {
                commandStr = GestureControlCommand.getFlipUpCommand(commandStr);
            }
        } else if (!up) {
            // non-flip commands are only sent on the down gesture
            return;
        }

        unrClient.sendKey(unrClient.getCurrentDeviceRecord(), commandStr, UnrClient.Control.HIT, 1);
        SoundEffect.PlaySound(SoundEffect.SHAKE_ON);
    }

    /**
     * Returns the live list, not a copy, so a later setCommandList clears and refills what the
     * caller holds.
     */
    public ArrayList<GestureControlCommand> getCommandIdList() {
        return mCommandIdList;
    }

    public static void setLauncherActivity(LauncherActivity launcherActivity) {
        sLauncherActivity = launcherActivity;
    }

    /**
     * Two-phase entry. When the setting is off or the device refuses, nothing plays, unlike the
     * single-call overload.
     */
    public void SendCommandProcess(UnrClient unrClient, boolean up) {
        DeviceRecord currentRecord = unrClient.getCurrentDeviceRecord();

        if (isSettingEnable(currentRecord) && canSendCommand(currentRecord)) {
            final String cmdStr = getCommand(currentRecord);
            if (GestureControlCommand.isLauncherSwitchRequest(cmdStr)) {
                // A launcher switch happens only when up is true; the other direction does
                // nothing.
                if (up) {
                    switchFunctionByGestureCommand(cmdStr);
                }
            } else if(DeviceConfig.isRdisRemoteType(currentRecord.getRemoteType())) {
                sendRdisCommand(unrClient, up);
            } else {
                SendIrcc(unrClient, up);
            }
        }
    }

    /**
     * Single-call entry point: the whole command goes out at once, with no flip splitting. SHAKE_OFF
     * signals a refused command.
     */
    public void SendCommandProcess(UnrClient unrClient) {
        DeviceRecord currentRecord = unrClient.getCurrentDeviceRecord();
        if (isSettingEnable(currentRecord) && canSendCommand(currentRecord)) {
            final String cmdStr = getCommand(currentRecord);

            if (GestureControlCommand.isLauncherSwitchRequest(cmdStr)) {
                switchFunctionByGestureCommand(cmdStr);
            } else if(DeviceConfig.isRdisRemoteType(currentRecord.getRemoteType())) {
                sendRdisCommand(unrClient);
            } else {
                SendIrcc(unrClient);
            }
        } else {
            SoundEffect.PlaySound(SoundEffect.SHAKE_OFF);
        }
    }

    /**
     * Maps each of the three LAUNCH: strings to a function key. For catch and throw, it first
     * flags the fragment to start in catch mode.
     */
    private void switchFunctionByGestureCommand(String command) {
        String key = "";
        if (command.equals(GestureControlCommand.GESTURE_LAUNCH_CATCH_THROW.mCommandStr)) {
            key = "service:sony.com:mediaremote:catchthrow";
            CatchThrowFragment catchThrowFragment = (CatchThrowFragment)sLauncherActivity.findFragmentById(key);
            if (catchThrowFragment != null) {
                catchThrowFragment.setInitialCatch(true);
            }
        } else if (command.equals(GestureControlCommand.GESTURE_LAUNCH_TRACK_ID.mCommandStr)) {
            key = "service:sony.com:btv:zapping";
        } else if (command.equals(GestureControlCommand.GESTURE_LAUNCH_HELP_GUIDE.mCommandStr)) {
            key = "service:sony.com:btv:helpguide";
        }

        // Switches and plays the sound only when the launcher holds a fragment for the key.
        if (sLauncherActivity.findFragmentById(key) != null) {
            sLauncherActivity.selectFunction(key);
            SoundEffect.PlaySound(SoundEffect.SHAKE_ON);
        }
    }

    /**
     * Splits by direction the same way as the two-argument SendIrcc, but turns the chosen key name
     * into an Rdis key code and sends it through the launcher's Rdis client.
     */
    private void sendRdisCommand(UnrClient unrClient, boolean up) {
        DeviceRecord record = unrClient.getCurrentDeviceRecord();
        String commandStr = getCommand(record);
        if (GestureControlCommand.isFlipSwitchCommand(commandStr) ) {
            if (up) {
                commandStr = GestureControlCommand.getFlipDownCommand(commandStr);
            } else {
                commandStr = GestureControlCommand.getFlipUpCommand(commandStr);
            }
        } else if (!up) {
            // non-flip commands are only sent on the down gesture
            return;
        }

        int keycode = NowPlayingBarCommand.getRdisKeyCode(commandStr);
        sLauncherActivity.getRdisClient().sendKeyEvent(keycode);
        SoundEffect.PlaySound(SoundEffect.SHAKE_ON);
    }

    /**
     * Unsplit: the whole stored command string is converted to one key code.
     */
    private void sendRdisCommand(UnrClient unrClient) {
        DeviceRecord record = unrClient.getCurrentDeviceRecord();
        String commandStr = getCommand(record);
        int keycode = NowPlayingBarCommand.getRdisKeyCode(commandStr);

        sLauncherActivity.getRdisClient().sendKeyEvent(keycode);
        SoundEffect.PlaySound(SoundEffect.SHAKE_ON);
    }
}
