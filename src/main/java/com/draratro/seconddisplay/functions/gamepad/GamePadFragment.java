package com.draratro.seconddisplay.functions.gamepad;

import android.support.v4.app.Fragment;

/**
 * Game pad screen, connected to the device given by the GamePadActivity.INTENT_EXTRA_KEY_*
 * arguments.
 */
public class GamePadFragment extends Fragment {
}
