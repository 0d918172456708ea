/*
 * Shows a confirmation dialog for demo mode, opened through showDialog with a FragmentManager. OK
 * forwards to ConnectActivity.onPositiveButtonClick, while Cancel only logs before the dialog
 * closes.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class DemoModeDialogFragment extends DialogFragment {
    private static final String TAG = DemoModeDialogFragment.class.getSimpleName();

    public interface OnDemoModeSelectedListener {
        void onPositiveButtonClick();
    }

    public static void showDialog(FragmentManager fm) {
        DemoModeDialogFragment demoDialog = new DemoModeDialogFragment();
        demoDialog.show(fm, "demo_dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.IDMR_TEXT_DIALOG_DEMO_MODE_STRING);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevLog.d(TAG, "click ok");
                        // The click can arrive after the fragment has detached, hence the null
                        // check; the host must be a ConnectActivity or the cast throws
                        // ClassCastException.
                        if (getActivity() != null) {
                            ((ConnectActivity) getActivity()).onPositiveButtonClick();
                        }
                    }
                });
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DevLog.d(TAG, "click cancel");
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DevLog.l(TAG, "onDismiss");
        super.onDismiss(dialog);
        // Dismisses the underlying dialog as well, after the fragment's own dismiss handling.
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        DevLog.l(TAG, "onDestroy");
        super.onDestroy();
    }

}
