/*
 * Defines remote command names as strings and maps some of them to Android key codes.
 * getRdisKeyCode compares the command by exact, case-sensitive equality along a chain, and returns
 * KEYCODE_UNKNOWN when nothing matches. isLauncherSwitchRequest recognises commands built from the
 * "LAUNCH:" prefix. The constant values, not the field names, are what callers match, for example
 * ENTER is "Confirm" and OPEN is "Eject".
 */
package com.draratro.seconddisplay.functions;

import android.view.KeyEvent;

/**
 * This class has different command when something view(for example Disc) is shown.
 */
public class NowPlayingBarCommand {
    public static final String PLAY = "Play";
    public static final String PAUSE = "Pause";
    public static final String STOP = "Stop";
    public static final String NEXT = "Next";
    public static final String PREV = "Prev";
    public static final String VOLUME_PLUS = "VolumeUp";
    public static final String VOLUME_MINUS = "VolumeDown";
    public static final String MUTE = "Mute";
    public static final String CHANNEL_PLUS = "ChannelUp";
    public static final String CHANNEL_MINUS = "ChannelDown";
    public static final String INPUT = "Input";
    public static final String STR_POWER = "STR:PowerMain";
    public static final String HOME = "Home";
    public static final String POPUP_MENU = "PopUpMenu";
    public static final String ENTER = "Confirm";
    public static final String OPTION = "Options";
    public static final String OPEN = "Eject";

    /**
     * Prefix shared by the launcher constants below; isLauncherSwitchRequest checks for it.
     */
    private static final String LAUNCHER_SWITCH_ID = "LAUNCH:";
    public static final String LAUNCHER_HELP_GUIDE = LAUNCHER_SWITCH_ID + "HelpGuide";
    public static final String LAUNCHER_TRACK_ID = LAUNCHER_SWITCH_ID + "TrackId";
    public static final String LAUNCHER_CATCH_THROW = LAUNCHER_SWITCH_ID + "CatchThrow";
    public static final String PARTY_ON = "PartyOn";
    public static final String PARTY_OFF = "PartyOff";

    /**
     * Uses contains, not startsWith, so the prefix is matched anywhere in the command;
     * "LAUNCH:TrackId" and "xLAUNCH:y" both return true.
     */
    public static boolean isLauncherSwitchRequest(String command) {
        return command.contains(LAUNCHER_SWITCH_ID);
    }

    /**
     * Example: "Play" gives KEYCODE_MEDIA_PLAY and "play" gives KEYCODE_UNKNOWN. Eject,
     * STR:PowerMain, PartyOn, PartyOff and the launcher commands have no branch, so they also give
     * KEYCODE_UNKNOWN.
     */
    public static int getRdisKeyCode(String command) {
        int resultKey = KeyEvent.KEYCODE_UNKNOWN;
        if (command.equals(PLAY)) {
            resultKey = KeyEvent.KEYCODE_MEDIA_PLAY;
        } else if (command.equals(PAUSE)) {
            resultKey = KeyEvent.KEYCODE_MEDIA_PAUSE;
        } else if (command.equals(STOP)) {
            resultKey = KeyEvent.KEYCODE_MEDIA_STOP;
        } else if (command.equals(VOLUME_PLUS)) {
            resultKey = KeyEvent.KEYCODE_VOLUME_UP;
        } else if (command.equals(VOLUME_MINUS)) {
            resultKey = KeyEvent.KEYCODE_VOLUME_DOWN;
        } else if (command.equals(MUTE)) {
            resultKey = KeyEvent.KEYCODE_VOLUME_MUTE;
        } else if (command.equals(CHANNEL_PLUS)) {
            resultKey = KeyEvent.KEYCODE_CHANNEL_UP;
        } else if (command.equals(CHANNEL_MINUS)) {
            resultKey = KeyEvent.KEYCODE_CHANNEL_DOWN;
        } else if (command.equals(INPUT)) {
            resultKey = KeyEvent.KEYCODE_TV_INPUT;
        } else if (command.equals(HOME)) {
            resultKey = KeyEvent.KEYCODE_HOME;
        } else if (command.equals(POPUP_MENU)) {
            // PopUpMenu is the only command mapped to a fixed integer rather than a KeyEvent
            // constant.
            resultKey = 1000016;
        } else if (command.equals(ENTER)) {
            resultKey = KeyEvent.KEYCODE_ENTER;
        } else if (command.equals(OPTION)) {
            resultKey = KeyEvent.KEYCODE_MENU;
        } else if (command.equals(NEXT)) {
            resultKey = KeyEvent.KEYCODE_MEDIA_NEXT;
        } else if (command.equals(PREV)) {
            resultKey = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        }
        return resultKey;
    }
}
