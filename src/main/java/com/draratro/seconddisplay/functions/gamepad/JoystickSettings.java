package com.draratro.seconddisplay.functions.gamepad;

import android.support.v4.app.DialogFragment;

/**
 * Joystick settings dialog of the game pad.
 */
public class JoystickSettings extends DialogFragment {
}
