/*
 * Offers a single-choice dialog between two steering modes and reports the choice as a boolean
 * through a listener. The caller should call setCurrentIsAnalog before showing it so the matching
 * item is preselected. Picking an item reports it and cancels the dialog, and any cancel drops the
 * listener.
 */
package com.draratro.seconddisplay.functions.gamepad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.seconddisplay.view.R;

/**
 * Display steering settings(Analog or digital) dialog.
 */
public class SteeringSelection extends DialogFragment {
    /**
     * Fragment tag.
     */
    public static final String FRAGMENT_TAG = "gamepad_dialog_steering_selection";

    private OnSelectListener mListener = null;
    /**
     * Index of the preselected item; 1 means analog and 0 the other mode, matching the order of
     * steringModes. The default -1 leaves no item checked if setCurrentIsAnalog was never called.
     */
    private int mItem = -1;

    /**
     * Interface of listener.
     */
    public interface OnSelectListener {
        /**
         * Select.
         * @param isAnalog Is analog.
         */
        void onSelectAnalogMode(final boolean isAnalog);
    }

    /**
     * Set listener.
     * @param listener The listener.
     */
    public void setListener(final OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * Set true if current value is Analog.
     * @param isAnalog True if current value is Analog.
     */
    public void setCurrentIsAnalog(final boolean isAnalog) {
        if (isAnalog) {
            mItem = 1;
        } else {
            mItem = 0;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Dialog);

        // The array order must match the click handler: index 0 reports false and index 1 reports
        // true.
        final String[] steringModes = {getString(R.string.IDMR_TEXT_MP_MENUITEM_SMODED),
                getString(R.string.IDMR_TEXT_MP_MENUITEM_SMODEA)};

        return new AlertDialog.Builder(getActivity())
            .setCancelable(true)
            .setTitle(getString(R.string.IDMR_TEXT_MP_MENUITEM_STEERING))
            .setSingleChoiceItems(steringModes, mItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {

                if (null != mListener) {
                    // Only indices 0 and 1 are mapped; any other index reports nothing but still
                    // cancels the dialog.
                    if (item == 0) {
                        mListener.onSelectAnalogMode(false);
                    } else if (item == 1) {
                        mListener.onSelectAnalogMode(true);
                    }
                }
                // Cancelling after a pick runs onCancel, which clears mListener, so a later click
                // on this fragment finds no listener.
                dialog.cancel();
            }
        }).setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        }).create();

    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        // Clearing the listener here means one show of the dialog reports through the listener set
        // before it, and the listener must be set again before reuse.
        mListener = null;
    }

}
