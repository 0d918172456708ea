package com.draratro.seconddisplay.functions.gamepad;

import android.content.Context;

/**
 * Persistent settings of the game pad.
 */
public class Registry {

    /**
     * Keys of the stored settings.
     */
    public enum ID {
        VIBRARTION
    }

    /**
     * Returns the stored value, or defValue if none is stored.
     */
    public static boolean getBoolean(Context context, ID id, boolean defValue) {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores the value.
     */
    public static void putBoolean(Context context, ID id, boolean value) {
        throw new UnsupportedOperationException();
    }
}
