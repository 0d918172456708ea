/*
 * Catalogue of commands a gesture can be bound to, each pairing the string stored and sent for a
 * device with an English and a Japanese display label. Plain entries hold one key name. Entries
 * starting "FLIP:" hold two key names separated by a comma, and the static helpers split them into
 * one part per gesture direction. Entries starting "LAUNCH:" switch a screen inside the app
 * instead of sending a key. Callers test a stored string with isFlipSwitchCommand or
 * isLauncherSwitchRequest before extracting parts.
 */
package com.draratro.seconddisplay.functions.settings;

public enum GestureControlCommand {

    GESTURE_HOME                  ( "Home"             , "HOME"        , "\u30db\u30fc\u30e0"                            ),
    GESTURE_SEN                   ( "SEN"              , "SEN"         , "SEN"                            ),
    /**
     * Shows the same labels as GESTURE_SEN but stores a different command string, so a lookup by
     * command string still tells the two apart.
     */
    GESTURE_SEN_NETBOX2G          ( "Qriocity"         , "SEN"         , "SEN"                            ),
    GESTURE_POPUP_MENU            ( "PopUpMenu"        , "POP UP/MENU" , "\u30dd\u30c3\u30d7\u30a2\u30c3\u30d7/\u30e1\u30cb\u30e5\u30fc" ),
    GESTURE_PAUSE                 ( "Pause"            , "PAUSE"       , "\u4e00\u6642\u505c\u6b62"                       ),
    GESTURE_ENTER                 ( "Confirm"          , "ENTER"       , "\u6c7a\u5b9a"                          ),
    GESTURE_OPTIONS               ( "Options"          , "OPTIONS"     , "\u30aa\u30d7\u30b7\u30e7\u30f3"                        ),
    GESTURE_PLAY                  ( "Play"             , "PLAY"        , "\u518d\u751f"                         ),
    GESTURE_NEXT                  ( "Next"             , "NEXT"        , "\u6b21"                          ),
    GESTURE_PREV                  ( "Prev"             , "PREV"        , "\u524d"                          ),
    GESTURE_STOP                  ( "Stop"             , "STOP"        , "\u505c\u6b62"                         ),
    GESTURE_OPEN_CLOSE            ( "Eject"            , "OPEN/CLOSE"  , "\u958b/\u9589"                       ),
    GESTURE_TRACKID               ( "TrackID"          , "TrackID"     , "TrackID"                               ),
    GESTURE_CH_PLUS               ( "ChannelUp"        , "CH+"         , "\u30c1\u30e3\u30f3\u30cd\u30eb+"                        ),
    GESTURE_VOL_PLUS              ( "VolumeUp"         , "VOL+"        , "\u97f3\u91cf+"                       ),
    GESTURE_AUDIO                 ( "Audio"            , "AUDIO"       , "\u97f3\u58f0\u5207\u63db"                       ),
    GESTURE_CC_SUBTITLE           ( "SubTitle"         , "CC/SUBTITLE" , "\u5b57\u5e55"),
    GESTURE_INPUT                 ( "Input"            , "INPUT"       , "\u5165\u529b\u5207\u63db"                    ),
    /**
     * Stores the same command string "Home" as GESTURE_HOME. A lookup by command string stops at
     * the first match, so the label shown depends on which of the two comes first in a device's
     * list.
     */
    GESTURE_MENU                  ( "Home"             , "MENU"        , "\u30e1\u30cb\u30e5\u30fc"                         ),
    GESTURE_MUTING                ( "Mute"             , "MUTING"      , "\u6d88\u97f3"                        ),

    GESTURE_FLIP_MUTING           ( "FLIP:MuteOn,MuteOff", "MUTING"        , "\u6d88\u97f3"     ),
    /**
     * Both halves name the same key, so either direction sends "Mute" and the device itself
     * toggles.
     */
    GESTURE_FLIP_MUTING_TOGGLE    ( "FLIP:Mute,Mute",      "MUTING"        , "\u6d88\u97f3"     ),
    GESTURE_FLIP_ONE_TOUCH_REC    ( "FLIP:OneTouchRec,OneTouchRecStop", "\u898b\u3066\u9332"  , "\u898b\u3066\u9332" ),

    GESTURE_SOUND_FIELD_PLUS      ( "STR:SFPlus"       , "SOUND FIELD+", "\u30b5\u30a6\u30f3\u30c9\u30d5\u30a3\u30fc\u30eb\u30c9+" ),
    GESTURE_PRESET_PLUS           ( "STR:PresetMainUp" , "PRESET+"     , "\u30d7\u30ea\u30bb\u30c3\u30c8+"         ),
    GESTURE_STR_INPUT             ( "STR:FunctionPlus" , "INPUT"       , "\u5165\u529b\u5207\u63db"           ),

    // Launcher
    GESTURE_LAUNCH_TRACK_ID       ( "LAUNCH:TrackId"      , "TrackID(launch)"      , "TrackID(launch)"      ),
    GESTURE_LAUNCH_CATCH_THROW    ( "LAUNCH:CatchThrow"      , "Catch&Throw(launch)"      , "Catch&Throw(launch)"      ),
    GESTURE_LAUNCH_HELP_GUIDE     ( "LAUNCH:HelpGuide"    , "HelpGuide(launch)"    , "HelpGuide(launch)"    ),
    ;

    /**
     * mCommandStr is the value saved as a gesture setting and later compared by exact string
     * equality.
     */
    public String mCommandStr;
    public String mStrEnglish;
    public String mStrJapanese;

    private static final String FLIP_SWITCH_COMMAND_ID = "FLIP:";
    private static final String LAUNCHER_SWITCH_ID = "LAUNCH:";

    GestureControlCommand( String irccKeyStr, String strEnglish, String strJapanese) {
        mCommandStr = irccKeyStr;
        mStrEnglish = strEnglish;
        mStrJapanese = strJapanese;
    }

    public static boolean isLauncherSwitchRequest(String command) {
        // Uses contains, not startsWith, so the prefix matches anywhere in the string. A null
        // command throws NullPointerException.
        return command.contains(LAUNCHER_SWITCH_ID);
    }


    public static boolean isFlipSwitchCommand( String command ) {
        return command.contains(FLIP_SWITCH_COMMAND_ID);
    }

    /**
     * Requires a colon before a comma. For "FLIP:MuteOn,MuteOff" the colon is at 4 and the comma
     * at 11, so substring(5, 11) gives "MuteOn". Without a comma, endPos is -1 and substring
     * throws.
     */
    public static String getFlipDownCommand(String command) {
        int startPos = command.indexOf(':');
        int endPos = command.indexOf(',');
        return command.substring(startPos + 1, endPos);
    }

    /**
     * Returns everything after the first comma, so "FLIP:MuteOn,MuteOff" gives "MuteOff". If there
     * is no comma, indexOf returns -1 and the whole string comes back.
     */
    public static String getFlipUpCommand(String command) {
        int startPos = command.indexOf(',');
        return command.substring(startPos + 1);
    }
}
