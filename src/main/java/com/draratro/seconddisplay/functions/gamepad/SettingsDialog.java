/*
 * Shows a full-screen gamepad settings screen whose rows open the joystick and key-assignment
 * dialogs or toggle haptic feedback. The haptic checkbox is loaded from Registry when the dialog
 * is built and written back to Registry only in onCancel, after which the close listener is told.
 * onCreateDialog must have run before onCancel, because onCancel reads the checkbox through the
 * dialog stored there.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;

import com.draratro.seconddisplay.view.R;

/**
 * Display setting dialog.
 */
public class SettingsDialog extends DialogFragment {
    /**
     * Fragment tag
     */
    public static final String FRAGMENT_TAG = "gamepad_dialog_root";

    /**
     * Assigned in onCreateDialog and cleared at the end of onCancel; the haptic row handler and
     * onCancel both find the checkbox through it.
     */
    private Dialog mDialog = null;
    private OnCloseListener mListener = null;

    /**
     * Interface of listener.
     */
    public interface OnCloseListener {
        /**
         * Called when the dialog is closed.
         */
        void onClose();
    }

    /**
     * Set listener.
     * @param listener The listener.
     */
    public void setCloseListener(final OnCloseListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog so that the dialog built there uses the
        // full-screen, no-title theme.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.setContentView(R.layout.gamepad_dialog_settings);

        mDialog.findViewById(R.id.gamepad_joystick_settings)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A dialog already shown under the same tag is removed in this transaction, so
                    // repeated taps leave one joystick dialog; addToBackStack lets Back return to
                    // this screen.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag(
                            "gamepad_dialog_joystick");
                    if (null != prev) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    new JoystickSettings().show(ft, "gamepad_dialog_joystick");
                }
        });
        mDialog.findViewById(R.id.gamepad_assign_keys)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Same remove-then-show pattern as the joystick row, keyed by its own tag.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag(
                            "gamepad_dialog_assign_keys");
                    if (null != prev) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    new AssignKeysSettings().show(ft, "gamepad_dialog_assign_keys");
                }
        });
        mDialog.findViewById(R.id.gamepad_haptic_feedback)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping anywhere on the row flips the checkbox; the new state is not stored
                    // here, only when the dialog is cancelled.
                    CheckBox hf = (CheckBox) mDialog.findViewById(
                            R.id.gamepad_haptic_feedback_checkbox);
                    if (null != hf) {
                        hf.setChecked(!hf.isChecked());
                    }
                }
        });

        {
            CheckBox cb = (CheckBox) mDialog.findViewById(R.id.gamepad_haptic_feedback_checkbox);
            // The checkbox's layout state is passed as the default, so it is kept when Registry
            // has no stored value.
            boolean isChecked = Registry.getBoolean(getActivity(), Registry.ID.VIBRARTION, cb.isChecked());
            cb.setChecked(isChecked);
        }

        return mDialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        // Read before mDialog is cleared below; this is the only place the haptic setting is
        // persisted.
        CheckBox cb = (CheckBox) mDialog.findViewById(R.id.gamepad_haptic_feedback_checkbox);
        boolean isVibration = cb.isChecked();
        Registry.putBoolean(getActivity(), Registry.ID.VIBRARTION, isVibration);
        // The listener is called after the value is saved, so a listener that reads Registry sees
        // the new setting.
        if (null != mListener) {
            mListener.onClose();
        }
        mDialog = null;
    }
}
