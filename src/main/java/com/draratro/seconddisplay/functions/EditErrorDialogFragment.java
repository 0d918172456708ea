package com.draratro.seconddisplay.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class EditErrorDialogFragment extends DialogFragment {
    public interface OnEditErrorListener {
        public void onDismiss();
    }

    private static final String TAG = EditErrorDialogFragment.class.getSimpleName();

    /**
     * Always uses the tag "edit_error".
     */
    public static void show(FragmentManager fm) {
        EditErrorDialogFragment f = new EditErrorDialogFragment();
        f.show(fm, "edit_error");
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_CANNOT_EDIT_FAIL_STRING);
        // A null listener means OK only dismisses; the reaction happens in onDismiss.
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        
        return builder.create();
    }

    /**
     * Every dismissal by the user, by button or otherwise, is reported to the host; the dismissal
     * of a teardown, as on rotation, is not. The host must be an EditShortcutActivity, or the cast
     * throws ClassCastException.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        DevLog.l(TAG, "onDismiss");
        super.onDismiss(dialog);
        dialog.dismiss();
        if (isResumed()) {
            ((EditShortcutActivity) getActivity()).onDismiss();
        }
    }

    @Override
    public void onDestroy() {
        DevLog.l(TAG, "onDestroy");
        super.onDestroy();
    }
}
