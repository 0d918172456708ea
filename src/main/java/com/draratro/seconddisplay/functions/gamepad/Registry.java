/*
 * Stores gamepad settings in a private SharedPreferences file, one entry per ID under the
 * constant's name. Switches such as IS_ANALOG are stored as booleans, and the key code each pad
 * control sends is stored as an int. Reads fall back to a caller default or to the ID's built-in
 * key code, and writes commit immediately.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

/**
 * Persistent settings of the game pad.
 */
public class Registry {

    private static final String PREFERENCES_NAME = "gamepad";

    /**
     * Keys of the stored settings. The KEY_ ones hold the key code that a control of the pad
     * sends, and give the code it sends until one is assigned.
     */
    public enum ID {
        /**
         * Built by the no-argument constructor, so its default key code is KEYCODE_UNKNOWN, as it
         * is for IS_ANALOG.
         */
        VIBRARTION,
        IS_ANALOG,
        KEY_UP(KeyEvent.KEYCODE_DPAD_UP),
        KEY_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
        KEY_LEFT(KeyEvent.KEYCODE_DPAD_LEFT),
        KEY_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        KEY_A_DIGITAL(KeyEvent.KEYCODE_BUTTON_A),
        KEY_B_DIGITAL(KeyEvent.KEYCODE_BUTTON_B),
        KEY_C_DIGITAL(KeyEvent.KEYCODE_BUTTON_X),
        KEY_D_DIGITAL(KeyEvent.KEYCODE_BUTTON_Y),
        /**
         * The analog set starts with the same key codes as the digital set, but each is stored
         * under its own name, so the two sets can be assigned separately.
         */
        KEY_A_ANALOG(KeyEvent.KEYCODE_BUTTON_A),
        KEY_B_ANALOG(KeyEvent.KEYCODE_BUTTON_B),
        KEY_C_ANALOG(KeyEvent.KEYCODE_BUTTON_X),
        KEY_D_ANALOG(KeyEvent.KEYCODE_BUTTON_Y);

        private final int mDefaultKeyCode;

        ID() {
            this(KeyEvent.KEYCODE_UNKNOWN);
        }

        ID(int defaultKeyCode) {
            mDefaultKeyCode = defaultKeyCode;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value, or defValue if none is stored.
     */
    public static boolean getBoolean(Context context, ID id, boolean defValue) {
        // The enum name is the preference key, so renaming a constant loses whatever was stored
        // under the old name.
        return getPreferences(context).getBoolean(id.name(), defValue);
    }

    /**
     * Stores the value.
     */
    public static void putBoolean(Context context, ID id, boolean value) {
        // commit writes synchronously before returning.
        getPreferences(context).edit().putBoolean(id.name(), value).commit();
    }

    /**
     * Returns the key code assigned to the control, or its default one.
     */
    public static int getKeyCode(Context context, ID id) {
        // With nothing stored, KEY_C_DIGITAL gives KEYCODE_BUTTON_X.
        return getPreferences(context).getInt(id.name(), id.mDefaultKeyCode);
    }

    /**
     * Assigns the key code to the control.
     */
    public static void putKeyCode(Context context, ID id, int keyCode) {
        getPreferences(context).edit().putInt(id.name(), keyCode).commit();
    }
}
