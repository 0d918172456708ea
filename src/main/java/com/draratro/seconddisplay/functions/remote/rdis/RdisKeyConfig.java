/*
 * Translates the id of a pressed remote-screen button into the integer key code sent for it. Each
 * code lives in a private static field: most copy a constant from android.view.KeyEvent, while the
 * rest are plain integer literals not drawn from that class. The single static method switches
 * over the button ids and reads the matching field, so adding a button means adding a field (or
 * reusing one) and a case in that switch. Nothing is instantiated or cached, and no state is kept
 * between calls.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import android.view.KeyEvent;

import com.draratro.seconddisplay.view.R;

/**
 * @class RdisKeyConfig
 * @brief  RDIS向けキー割り当てのクラス
 */
public class RdisKeyConfig {
    /**
     * Platform key codes for the input, mute and volume buttons; none of these fields is final, so
     * a reassignment anywhere in this class would change what every later lookup returns.
     */
    private static int RDIS_INPUT = KeyEvent.KEYCODE_TV_INPUT;
    private static int RDIS_MUTING = KeyEvent.KEYCODE_VOLUME_MUTE;
    private static int RDIS_VOL_MINUS = KeyEvent.KEYCODE_VOLUME_DOWN;
    private static int RDIS_VOL_PLUS = KeyEvent.KEYCODE_VOLUME_UP;

    private static int RDIS_CH_MINUS = KeyEvent.KEYCODE_CHANNEL_DOWN;
    private static int RDIS_CH_PLUS = KeyEvent.KEYCODE_CHANNEL_UP;
    private static int RDIS_POWER = KeyEvent.KEYCODE_POWER;
    /**
     * A literal code rather than a KeyEvent constant, kept apart from the platform power and TV
     * power codes so each power button yields its own value.
     */
    private static int RDIS_POWER_BD = 1000012;
    private static int RDIS_POWER_TV = KeyEvent.KEYCODE_TV_POWER;

    private static int RDIS_POWER_AMP = KeyEvent.KEYCODE_AVR_POWER;
    private static int RDIS_INPUT_AMP = KeyEvent.KEYCODE_AVR_INPUT;
    /**
     * Amplifier power and input map to KeyEvent's AVR constants, but amplifier volume and mute use
     * literals, which keeps them distinct from the plain volume and mute codes above.
     */
    private static int RDIS_VOL_MINUS_AMP = 1000001;
    private static int RDIS_VOL_PLUS_AMP = 1000000;
    private static int RDIS_MUTING_AMP = 1000002;

    /**
     * Digits map one to one onto KeyEvent.KEYCODE_0 through KEYCODE_9.
     */
    private static int RDIS_1 = KeyEvent.KEYCODE_1;
    private static int RDIS_2 = KeyEvent.KEYCODE_2;
    private static int RDIS_3 = KeyEvent.KEYCODE_3;
    private static int RDIS_4 = KeyEvent.KEYCODE_4;
    private static int RDIS_5 = KeyEvent.KEYCODE_5;
    private static int RDIS_6 = KeyEvent.KEYCODE_6;
    private static int RDIS_7 = KeyEvent.KEYCODE_7;
    private static int RDIS_8 = KeyEvent.KEYCODE_8;
    private static int RDIS_9 = KeyEvent.KEYCODE_9;
    private static int RDIS_0 = KeyEvent.KEYCODE_0;

    private static int RDIS_INFO = KeyEvent.KEYCODE_INFO;
    /**
     * The audio button uses a literal while the info and captions buttons beside it use KeyEvent
     * constants.
     */
    private static int RDIS_AUDIO = 1000004;
    private static int RDIS_CC = KeyEvent.KEYCODE_CAPTIONS;
    /**
     * A small literal, unlike the seven-digit literals elsewhere, so it lies in the same numeric
     * range as the KeyEvent codes.
     */
    private static int RDIS_STAR = 174;

    private static int RDIS_YELLOW = KeyEvent.KEYCODE_PROG_YELLOW;
    private static int RDIS_BLUE = KeyEvent.KEYCODE_PROG_BLUE;
    private static int RDIS_RED = KeyEvent.KEYCODE_PROG_RED;
    private static int RDIS_GREEN = KeyEvent.KEYCODE_PROG_GREEN;

    private static int RDIS_GUIDE = KeyEvent.KEYCODE_GUIDE;
    private static int RDIS_DVR = KeyEvent.KEYCODE_DVR;
    private static int RDIS_ESCAPE = KeyEvent.KEYCODE_ESCAPE;

    /**
     * Eject, top menu and popup menu, like search below, use literals in the same seven-digit
     * range as the amplifier and BD power codes.
     */
    private static int RDIS_EJECT = 1000018;
    private static int RDIS_TOPMENU = 1000015;
    private static int RDIS_POPUPMENU = 1000016;
    private static int RDIS_PREV = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
    private static int RDIS_NEXT = KeyEvent.KEYCODE_MEDIA_NEXT;
    private static int RDIS_FR = KeyEvent.KEYCODE_MEDIA_REWIND;
    private static int RDIS_PLAY = KeyEvent.KEYCODE_MEDIA_PLAY;
    private static int RDIS_FF = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
    private static int RDIS_REC = KeyEvent.KEYCODE_MEDIA_RECORD;
    private static int RDIS_PAUSE = KeyEvent.KEYCODE_MEDIA_PAUSE;
    private static int RDIS_STOP = KeyEvent.KEYCODE_MEDIA_STOP;

    private static int RDIS_RETURN = KeyEvent.KEYCODE_BACK;
    private static int RDIS_HOME = KeyEvent.KEYCODE_HOME;
    private static int RDIS_MENU = KeyEvent.KEYCODE_MENU;
    private static int RDIS_SEARCH = 1000020;
    private static int RDIS_TV = KeyEvent.KEYCODE_TV;
    private static int RDIS_PINP = KeyEvent.KEYCODE_WINDOW;
    private static int RDIS_UP = KeyEvent.KEYCODE_DPAD_UP;
    private static int RDIS_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
    private static int RDIS_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
    private static int RDIS_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
    private static int RDIS_ENTER = KeyEvent.KEYCODE_ENTER;

    /**
     * Codes repeat in this group: the digital TV and chideji buttons both yield 4000006, and the
     * analog TV and CS buttons both yield 4000007, so a receiver cannot tell either pair apart by
     * code alone.
     */
    private static int RDIS_DIGITAL_TV = 4000006;
    private static int RDIS_ANALOG_TV = 4000007;
    private static int RDIS_CHIDEJI = 4000006;
    private static int RDIS_BS = 4000008;
    private static int RDIS_CS = 4000007;
    private static int RDIS_TENKEY = 4000009;
    /**
     * Shares KEYCODE_0 with RDIS_0, so the 10 button and the 0 button send the same code.
     */
    private static int RDIS_10 = KeyEvent.KEYCODE_0;
    private static int RDIS_11 = 4000010;
    private static int RDIS_12 = 4000011;
    private static int RDIS_D_DATA = 165;

    /**
     * Text-input delete and enter reuse platform codes; text enter is the same KEYCODE_ENTER that
     * the directional-pad enter button sends.
     */
    private static int RDIS_TEXT_DELETE = KeyEvent.KEYCODE_DEL;
    private static int RDIS_TEXT_ENTER = KeyEvent.KEYCODE_ENTER;

    /**
     * ボタンIDに応じたkeyCode参照。
     */
    public static int getRdisKeyCode(int buttonId) {
        // Starts at 0, the value of KeyEvent.KEYCODE_UNKNOWN; an id without a case leaves it
        // unchanged, so an unmapped button gives 0 rather than an exception.
        int keyCode = 0;
        // Each case copies exactly one field and breaks, so no case falls through; for example
        // rdis_vol_plus returns KEYCODE_VOLUME_UP while rdis_vol_plus_amp returns 1000000.
        switch (buttonId) {
            case R.id.rdis_vol_plus:
                keyCode = RDIS_VOL_PLUS;
                break;
            case R.id.rdis_input:
                keyCode = RDIS_INPUT;
                break;
            case R.id.rdis_vol_minus:
                keyCode = RDIS_VOL_MINUS;
                break;
            case R.id.rdis_muting:
                keyCode = RDIS_MUTING;
                break;
            case R.id.rdis_return:
                keyCode = RDIS_RETURN;
                break;
            case R.id.rdis_home:
                keyCode = RDIS_HOME;
                break;
            case R.id.rdis_menu:
                keyCode = RDIS_MENU;
                break;
            case R.id.rdis_search:
                keyCode = RDIS_SEARCH;
                break;
            case R.id.rdis_power:
                keyCode = RDIS_POWER;
                break;
            case R.id.rdis_power_amp:
                keyCode = RDIS_POWER_AMP;
                break;
            case R.id.rdis_pinp:
                keyCode = RDIS_PINP;
                break;
            case R.id.rdis_up:
                keyCode = RDIS_UP;
                break;
            case R.id.rdis_left:
                keyCode = RDIS_LEFT;
                break;
            case R.id.rdis_enter:
                keyCode = RDIS_ENTER;
                break;
            case R.id.rdis_right:
                keyCode = RDIS_RIGHT;
                break;
            case R.id.rdis_down:
                keyCode = RDIS_DOWN;
                break;
            case R.id.rdis_tv:
                keyCode = RDIS_TV;
                break;
            case R.id.rdis_guide:
                keyCode = RDIS_GUIDE;
                break;
            case R.id.rdis_ch_plus:
                keyCode = RDIS_CH_PLUS;
                break;
            case R.id.rdis_dvr:
                keyCode = RDIS_DVR;
                break;
            case R.id.rdis_ch_minus:
                keyCode = RDIS_CH_MINUS;
                break;
            case R.id.rdis_esc:
                keyCode = RDIS_ESCAPE;
                break;
            case R.id.rdis_1:
                keyCode = RDIS_1;
                break;
            case R.id.rdis_2:
                keyCode = RDIS_2;
                break;
            case R.id.rdis_3:
                keyCode = RDIS_3;
                break;
            case R.id.rdis_4:
                keyCode = RDIS_4;
                break;
            case R.id.rdis_5:
                keyCode = RDIS_5;
                break;
            case R.id.rdis_6:
                keyCode = RDIS_6;
                break;
            case R.id.rdis_7:
                keyCode = RDIS_7;
                break;
            case R.id.rdis_8:
                keyCode = RDIS_8;
                break;
            case R.id.rdis_9:
                keyCode = RDIS_9;
                break;
            case R.id.rdis_0:
                keyCode = RDIS_0;
                break;
            case R.id.rdis_input_amp:
                keyCode = RDIS_INPUT_AMP;
                break;
            case R.id.rdis_muting_amp:
                keyCode = RDIS_MUTING_AMP;
                break;
            case R.id.rdis_vol_minus_amp:
                keyCode = RDIS_VOL_MINUS_AMP;
                break;
            case R.id.rdis_vol_plus_amp:
                keyCode = RDIS_VOL_PLUS_AMP;
                break;
            case R.id.rdis_yellow:
                keyCode = RDIS_YELLOW;
                break;
            case R.id.rdis_blue:
                keyCode = RDIS_BLUE;
                break;
            case R.id.rdis_red:
                keyCode = RDIS_RED;
                break;
            case R.id.rdis_green:
                keyCode = RDIS_GREEN;
                break;
            case R.id.rdis_info:
                keyCode = RDIS_INFO;
                break;
            case R.id.rdis_audio:
                keyCode = RDIS_AUDIO;
                break;
            case R.id.rdis_cc:
                keyCode = RDIS_CC;
                break;

            case R.id.rdis_star:
                keyCode = RDIS_STAR;
                break;
            case R.id.rdis_eject:
                keyCode = RDIS_EJECT;
                break;
            case R.id.rdis_topmenu:
                keyCode = RDIS_TOPMENU;
                break;
            case R.id.rdis_popupmenu:
                keyCode = RDIS_POPUPMENU;
                break;

            // PREV, REW, FF, NEXT
            case R.id.rdis_prev:
                // Ids and fields do not pair by name here: rdis_back gives the rewind code,
                // rdis_next gives the fast-forward code and rdis_skip gives the media-next code,
                // while only rdis_prev matches its own field.
                keyCode = RDIS_PREV;
                break;
            case R.id.rdis_back:
                keyCode = RDIS_FR;
                break;
            case R.id.rdis_next:
                keyCode = RDIS_FF;
                break;
            case R.id.rdis_skip:
                keyCode = RDIS_NEXT;
                break;

            case R.id.rdis_rec:
                keyCode = RDIS_REC;
                break;
            case R.id.rdis_play:
                keyCode = RDIS_PLAY;
                break;
            case R.id.rdis_pause:
                keyCode = RDIS_PAUSE;
                break;
            case R.id.rdis_stop:
                keyCode = RDIS_STOP;
                break;

            case R.id.rdis_power_tv:
                keyCode = RDIS_POWER_TV;
                break;
            case R.id.rdis_power_bd:
                keyCode = RDIS_POWER_BD;
                break;

            case R.id.rdis_text_enter:
                keyCode = RDIS_TEXT_ENTER;
                break;
            case R.id.rdis_text_delete:
                keyCode = RDIS_TEXT_DELETE;
                break;

            // The broadcast-selection buttons all map to codes in the 4000000 range, separate from
            // the 1000000-range literals used for the other custom keys.
            case R.id.rdis_digital_tv:
                keyCode = RDIS_DIGITAL_TV;
                break;
            case R.id.rdis_analog_tv:
                keyCode = RDIS_ANALOG_TV;
                break;
            case R.id.rdis_chideji:
                keyCode = RDIS_CHIDEJI;
                break;
            case R.id.rdis_bs:
                keyCode = RDIS_BS;
                break;
            case R.id.rdis_cs:
                keyCode = RDIS_CS;
                break;
            case R.id.rdis_tenkey:
                keyCode = RDIS_TENKEY;
                break;
            case R.id.rdis_10:
                keyCode = RDIS_10;
                break;
            case R.id.rdis_11:
                keyCode = RDIS_11;
                break;
            case R.id.rdis_12:
                keyCode = RDIS_12;
                break;
            case R.id.rdis_d_data:
                keyCode = RDIS_D_DATA;
                break;
            default:
                break;
        }
        // The code is returned unchecked; since no field holds 0, a result of 0 only ever means
        // the id had no case.
        return keyCode;
    }
}
