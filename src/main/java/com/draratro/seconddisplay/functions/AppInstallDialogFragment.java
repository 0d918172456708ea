/*
 * Asks whether to look up an app package in the store and, on OK, opens a market search for it.
 * showDialog packs the package into the arguments and uses the package name as the fragment tag.
 * onCreateDialog builds the confirmation dialog only when a non-empty package is present and
 * otherwise falls back to the base dialog.
 */
package com.draratro.seconddisplay.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.util.NetworkUtil;
import com.draratro.seconddisplay.view.R;

public class AppInstallDialogFragment extends DialogFragment {
    private static final String LOG_TAG = AppInstallDialogFragment.class.getSimpleName();
    private static final String KEY_APP_PACKAGE = "app_package";
    private static final String MARKET_SEARCH_URL_PREFIX = "market://search?q=pname:";
    
    public static void showDialog(FragmentManager fm, String appPackage) {
        AppInstallDialogFragment f = new AppInstallDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_APP_PACKAGE, appPackage);
        f.setArguments(args);
        // The tag is the package name, so each package's dialog can be found by that name.
        f.show(fm, appPackage);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "onCreateDialog");
        Dialog dialog;
        Bundle args = getArguments();
        // With no arguments or an empty package there is nothing to search for, so the base dialog
        // is returned.
        if (args == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            final String appPackage = args.getString(KEY_APP_PACKAGE);
            if (TextUtils.isEmpty(appPackage)) {
                dialog = super.onCreateDialog(savedInstanceState);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.IDMR_TEXT_CAUTION_INSTALL_STRING);
                builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                NetworkUtil.openBrowser(getActivity(), MARKET_SEARCH_URL_PREFIX + appPackage);
                            }
                        });
                builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                // builder.show() builds the dialog and displays it, then returns it as the
                // fragment's dialog.
                dialog = builder.show();
            }
        }

        return dialog;
    }

    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        super.onDestroy();
    }
}
