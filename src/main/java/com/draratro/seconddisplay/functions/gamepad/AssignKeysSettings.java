package com.draratro.seconddisplay.functions.gamepad;

import android.support.v4.app.DialogFragment;

/**
 * Key assignment settings dialog of the game pad.
 */
public class AssignKeysSettings extends DialogFragment {
}
