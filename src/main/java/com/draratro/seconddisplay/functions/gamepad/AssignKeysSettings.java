/*
 * Builds a full-screen dialog of twelve rows. Each row pairs the three view ids in ROW_VIEWS with
 * the Registry setting at the same index of ROW_KEYS, so the two arrays must keep the same order
 * and length. A name from gamepad_key_codes becomes a key code when KEYCODE_ is put in front of it
 * and KeyEvent looks it up, and the code is what Registry stores. showKey maps a stored code back
 * to a name by searching the array. chooseKey opens a single-choice list, writes the picked code
 * to Registry and refreshes the row.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * Key assignment settings dialog of the game pad: a row for each control of the pad, in
 * digital and in analog steering, that shows the key it sends; a tap picks another from
 * gamepad_key_codes, stored at once.
 */
public class AssignKeysSettings extends DialogFragment {

    /** Each row's views: the row, its title and the key it sends. */
    private static final int[][] ROW_VIEWS = {
        {R.id.gamepad_button_up_id, R.id.gamepad_button_up_title,
                R.id.gamepad_button_up_param},
        {R.id.gamepad_button_down_id, R.id.gamepad_button_down_title,
                R.id.gamepad_button_down_param},
        {R.id.gamepad_button_left_id, R.id.gamepad_button_left_title,
                R.id.gamepad_button_left_param},
        {R.id.gamepad_button_right_id, R.id.gamepad_button_right_title,
                R.id.gamepad_button_right_param},
        {R.id.gamepad_button_a_digital_id, R.id.gamepad_button_a_digital_title,
                R.id.gamepad_button_a_digital_param},
        {R.id.gamepad_button_b_digital_id, R.id.gamepad_button_b_digital_title,
                R.id.gamepad_button_b_digital_param},
        {R.id.gamepad_button_c_digital_id, R.id.gamepad_button_c_digital_title,
                R.id.gamepad_button_c_digital_param},
        {R.id.gamepad_button_d_digital_id, R.id.gamepad_button_d_digital_title,
                R.id.gamepad_button_d_digital_param},
        {R.id.gamepad_button_a_analog_id, R.id.gamepad_button_a_analog_title,
                R.id.gamepad_button_a_analog_param},
        {R.id.gamepad_button_b_analog_id, R.id.gamepad_button_b_analog_title,
                R.id.gamepad_button_b_analog_param},
        {R.id.gamepad_button_c_analog_id, R.id.gamepad_button_c_analog_title,
                R.id.gamepad_button_c_analog_param},
        {R.id.gamepad_button_d_analog_id, R.id.gamepad_button_d_analog_title,
                R.id.gamepad_button_d_analog_param},
    };

    /** The setting that each row of ROW_VIEWS shows. */
    private static final Registry.ID[] ROW_KEYS = {
        Registry.ID.KEY_UP, Registry.ID.KEY_DOWN, Registry.ID.KEY_LEFT, Registry.ID.KEY_RIGHT,
        Registry.ID.KEY_A_DIGITAL, Registry.ID.KEY_B_DIGITAL, Registry.ID.KEY_C_DIGITAL,
        Registry.ID.KEY_D_DIGITAL, Registry.ID.KEY_A_ANALOG, Registry.ID.KEY_B_ANALOG,
        Registry.ID.KEY_C_ANALOG, Registry.ID.KEY_D_ANALOG,
    };

    /**
     * Set in onCreateDialog; chooseKey and showKey find their views through it, so they work only
     * after that.
     */
    private Dialog mDialog = null;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Full screen over the settings dialog, set before the dialog is built, as there.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        mDialog = super.onCreateDialog(savedInstanceState);
        // The rows' views are looked up in this layout, so every id in ROW_VIEWS must be in it.
        mDialog.setContentView(R.layout.gamepad_dialog_settings_keys);

        for (int i = 0; i < ROW_VIEWS.length; i++) {
            // A final copy of i for the listener, which runs long after the loop has ended.
            final int row = i;
            // Each row shows its stored key before any tap.
            showKey(row);
            mDialog.findViewById(ROW_VIEWS[row][0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    chooseKey(row);
                }
            });
        }
        return mDialog;
    }

    /** Offers the keys, the row's own checked; the one picked is stored and shown. */
    private void chooseKey(final int row) {
        final String[] names = getResources().getStringArray(R.array.gamepad_key_codes);
        // The list takes the row's own title text as its title.
        CharSequence title = ((TextView) mDialog.findViewById(ROW_VIEWS[row][1])).getText();
        new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setSingleChoiceItems(names, getKeyIndex(names, row),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Stored right away, as the code of the chosen name rather than the name or
                    // its index.
                    Registry.putKeyCode(getActivity(), ROW_KEYS[row], getKeyCode(names[which]));
                    // The row is read back from Registry, not from which, so it shows what was
                    // stored.
                    showKey(row);
                    // The list closes on the first pick; Cancel closes it with nothing stored.
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
            .show();
    }

    /** Shows the name of the row's key. */
    private void showKey(final int row) {
        String[] names = getResources().getStringArray(R.array.gamepad_key_codes);
        ((TextView) mDialog.findViewById(ROW_VIEWS[row][2]))
                .setText(names[getKeyIndex(names, row)]);
    }

    /** The index in gamepad_key_codes of the row's key; its defaults and choices are all there. */
    private int getKeyIndex(final String[] names, final int row) {
        // The stored code is compared with every name's code. The loop does not stop at the first
        // match, so if two names gave the same code, the last one would be found.
        int keyCode = Registry.getKeyCode(getActivity(), ROW_KEYS[row]);
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            if (getKeyCode(names[i]) == keyCode) {
                index = i;
            }
        }
        return index;
    }

    /** The key code of a name of gamepad_key_codes, such as BUTTON_A. */
    private static int getKeyCode(final String name) {
        // A name such as DPAD_UP is looked up as KEYCODE_DPAD_UP.
        return KeyEvent.keyCodeFromString("KEYCODE_" + name);
    }
}
