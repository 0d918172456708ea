/*
 * Builds a dialog asking the user to open the system settings, and reports the outcome to a
 * listener supplied by the caller. OK starts the settings screen and then calls onAccept. The
 * Cancel button, and a cancel by the back key or an outside touch, both call onCancel, and each
 * dismissal then calls onDismiss. The listener must be non-null, since every path calls it without
 * a check.
 */
package com.draratro.seconddisplay.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class NetworkSettingConfirmationDialog {
    private static final String TAG = NetworkSettingConfirmationDialog.class.getSimpleName();

    private static final int ICS_OS_VERSION_MIN = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    public static interface OnNetworkInterfaceUpdateListener {
        public void onNotFound();
    }

    public static interface OnNetworkSettingConfirmationDialogListener {
        public void onAccept();

        public void onCancel();

        public void onDismiss();
    }

    /**
     * The dialog is returned without being shown; the caller decides when to show it.
     */
    public static Dialog createDialog(final Context context,
            final OnNetworkSettingConfirmationDialogListener listener) {
        DevLog.l(TAG, "onCreateDialog");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_WIFI_SETTINS_STRING);
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Settings are started before onAccept, so the listener runs after the activity
                // request has been made.
                startSettingActivity(context);
                listener.onAccept();
            }
        });
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.onCancel();
                    }
                });

        AlertDialog dialog = builder.create();

        // A cancel is followed by a dismiss, so on this path onDismiss comes after onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                DevLog.i(TAG, "call dismiss");
                listener.onDismiss();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Start setting screen.
     */
    private static void startSettingActivity(Context context) {
        DevLog.i(TAG, "build version:" + Build.VERSION.SDK_INT);
        DevLog.i(TAG, "build release version:" + Build.VERSION.RELEASE);

        // ICE_CREAM_SANDWICH is API 14. Older devices open the wireless settings page, and newer
        // ones open the main settings list.
        if (Build.VERSION.SDK_INT < ICS_OS_VERSION_MIN) {
            DevLog.i(TAG, "start wireless setting");
            context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            DevLog.i(TAG, "start setting");
            context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
        }
    }
}
