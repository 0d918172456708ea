/*
 * Single shared instance that tells GestureControlCommon how flip control works. It reads the flip
 * command and the enabled flag from a DeviceRecord. Through one hook per device family, it appends
 * the commands that family offers to the inherited mCommandIdList. The order of these additions is
 * the order of the command rows in FlipControlActivity, whose click handler indexes the list by
 * position.
 */
package com.draratro.seconddisplay.functions.settings;

import com.draratro.seconddisplay.common.unr.DeviceRecord;

/**
 * フリップ操作設定共通
 * <p>定義・仕様は機種・制御別固有の為、適宜追加していく。</p>
 */
public class FlipControlConfig extends GestureControlCommon {

    /** シングルトン対応.  */
    private static FlipControlConfig instance = new FlipControlConfig();

    /**
     * コンストラクタ.
     */
    private FlipControlConfig() {
    }

    /**
     * インスタンス取得.
     * @return インスタンス
     */
    public static FlipControlConfig getInstance() {
        // The instance is created when the class loads, so every caller shares the same object.
        return instance;
    }

    /**
     * フリップ対応機種かどうか.
     * @param remoteType リモコン種別
     * @return 常にtrue
     */
    public boolean isFlipSupportDevice(final String remoteType) {
        // 現状、対応機種は全機種と変らないので常にtrueにしとく。
        return true;
    }

    @Override
    protected String getCommand(final DeviceRecord deviceRecord) {
        return deviceRecord.getFlipCommand();
    }

    @Override
    protected boolean isSettingEnable(final DeviceRecord deviceRecord) {
        // Flip counts as active only when it is switched on and a command is stored; an empty
        // command string means none was chosen.
        return deviceRecord.isFlipEnable() && !"".equals(getCommand(deviceRecord));
    }

    /**
     * Adds home, then a SEN entry only for the types BDPlayer2012 and BDTheatreSystem2012, then
     * pause, stop and open/close, so those two types get five commands and every other type gets
     * four.
     */
    @Override
    protected void setBdCommandList(final String remoteType) {
        // ホーム遷移実行
        mCommandIdList.add(GestureControlCommand.GESTURE_HOME);

        // 専用処理を行う。
        if (remoteType.equals("BDPlayer2012")
                || remoteType.equals("BDTheatreSystem2012")) {
            // SEN
            mCommandIdList.add(GestureControlCommand.GESTURE_SEN);
        }

        // Extra feature to be used during playback.
        // 再生中に使用する機能を追加。
        mCommandIdList.add(GestureControlCommand.GESTURE_PAUSE);                            // ポーズ
        mCommandIdList.add(GestureControlCommand.GESTURE_STOP);                             // ストップ

        // オープン/クローズ。
        mCommandIdList.add(GestureControlCommand.GESTURE_OPEN_CLOSE);
    }

    /**
     * Adds home, the SEN_NETBOX2G entry only when the type is exactly NetBox, then pause and stop,
     * giving four commands for NetBox and three otherwise.
     */
    @Override
    protected void setNetboxCommandList(final String remoteType) {
        // ホーム遷移実行
        mCommandIdList.add(GestureControlCommand.GESTURE_HOME);

        // 専用処理を行う。
        if (remoteType.equals("NetBox")) {
            // SEN
            mCommandIdList.add(GestureControlCommand.GESTURE_SEN_NETBOX2G);
        }

        // Extra feature to be used during playback.
        // 再生中に使用する機能を追加。
        mCommandIdList.add(GestureControlCommand.GESTURE_PAUSE);                            // ポーズ
        mCommandIdList.add(GestureControlCommand.GESTURE_STOP);                             // ストップ
    }

    /**
     * Mute always comes first, and one-touch recording follows only for a Japanese remote, giving
     * two commands instead of one.
     */
    @Override
    protected void setBraviaCommandList(final boolean isJpRemote) {

        // "Mute" is always displayed.
        mCommandIdList.add(GestureControlCommand.GESTURE_FLIP_MUTING);

        // One-Touch REC is displayed only for Japanese remotes.
        if (isJpRemote) {
            mCommandIdList.add(GestureControlCommand.GESTURE_FLIP_ONE_TOUCH_REC);
        }
    }

    @Override
    protected void setStrCommandList() {
        // "Mute" is always displayed.
        mCommandIdList.add(GestureControlCommand.GESTURE_FLIP_MUTING);
    }

    /**
     * Seven fixed commands in display order; the mute here is the toggle variant, unlike the other
     * families.
     */
    @Override
    protected void setBtvCommandList() {
        mCommandIdList.add(GestureControlCommand.GESTURE_LAUNCH_TRACK_ID);
        mCommandIdList.add(GestureControlCommand.GESTURE_LAUNCH_CATCH_THROW);
        mCommandIdList.add(GestureControlCommand.GESTURE_LAUNCH_HELP_GUIDE);
        mCommandIdList.add(GestureControlCommand.GESTURE_HOME);
        mCommandIdList.add(GestureControlCommand.GESTURE_PAUSE);
        mCommandIdList.add(GestureControlCommand.GESTURE_STOP);
        mCommandIdList.add(GestureControlCommand.GESTURE_FLIP_MUTING_TOGGLE);
    }

    /**
     * haveTuner does not change the result: the list is always mute alone.
     */
    @Override
    protected void setVaioTvCommandList(final boolean haveTuner) {

        // "Mute" is always displayed.
        mCommandIdList.add(GestureControlCommand.GESTURE_FLIP_MUTING);
    }
}
