/*
 * Shows a full-screen dialog with the pad's current steering mode, read from Registry under
 * IS_ANALOG with false as the default. Tapping the mode row opens a SteeringSelection seeded with
 * the current mode. Its callback writes the choice back to Registry and redraws the label, so the
 * label always shows what is stored.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * Joystick settings dialog of the game pad: the steering mode, digital or analog, picked in a
 * SteeringSelection and stored at once.
 */
public class JoystickSettings extends DialogFragment {

    /**
     * Set in onCreateDialog before showSteeringMode runs, because that method reads views from it;
     * null until then.
     */
    private Dialog mDialog = null;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Full screen over the settings dialog, set before the dialog is built, as there.
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        mDialog = super.onCreateDialog(savedInstanceState);
        mDialog.setContentView(R.layout.gamepad_dialog_settings_joystick);
        // Must follow setContentView, because the label it fills lives in that layout.
        showSteeringMode();

        mDialog.findViewById(R.id.gamepad_button_is_analog_id)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    SteeringSelection selection = new SteeringSelection();
                    selection.setCurrentIsAnalog(isAnalog());
                    selection.setListener(new SteeringSelection.OnSelectListener() {
                        @Override
                        public void onSelectAnalogMode(final boolean isAnalog) {
                            // The write is committed synchronously before the label is redrawn, so
                            // showSteeringMode reads the new value back.
                            Registry.putBoolean(getActivity(), Registry.ID.IS_ANALOG, isAnalog);
                            showSteeringMode();
                        }
                    });
                    selection.show(getFragmentManager(), SteeringSelection.FRAGMENT_TAG);
                }
        });
        return mDialog;
    }

    private boolean isAnalog() {
        // False when nothing is stored yet, so a fresh install shows the non-analog label.
        return Registry.getBoolean(getActivity(), Registry.ID.IS_ANALOG, false);
    }

    private void showSteeringMode() {
        ((TextView) mDialog.findViewById(R.id.gamepad_button_is_analog_param)).setText(isAnalog()
                ? R.string.IDMR_TEXT_MP_MENUITEM_SMODEA : R.string.IDMR_TEXT_MP_MENUITEM_SMODED);
    }
}
