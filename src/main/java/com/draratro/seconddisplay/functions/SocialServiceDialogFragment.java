/*
 * Shows a list dialog titled with the share label and the text to share, offering Facebook and
 * Twitter. Picking one hands the text to that app's package through ExternalAppManager. show
 * passes the text in the fragment arguments. onCreateDialog builds the choices and an
 * index-to-service map, and onClick uses that map to pick the package.
 */
package com.draratro.seconddisplay.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SocialServiceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TWITTER_APP_PACKAGE = "com.twitter.android";
    private static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    private static final String TAG = SocialServiceDialogFragment.class.getSimpleName();
    private static final String SHARE_TEXT = "share_text";

    private enum SocialService {
        FACEBOOK,
        TWITTER,
    }

    public static void show(FragmentManager fm, String sharetext, String tag) {
        SocialServiceDialogFragment fragment = new SocialServiceDialogFragment();
        Bundle args = new Bundle();
        args.putString(SHARE_TEXT, sharetext);
        fragment.setArguments(args);
        fragment.show(fm, tag);
    }

    private String mShareText;
    /**
     * Maps dialog list positions to services. createServiceList fills it in the same order the
     * labels are added, so index 0 is Facebook and 1 is Twitter.
     */
    private final HashMap<Integer, SocialService> mServiceIndexMap = new HashMap<Integer, SocialService>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreateDialog");
        // Read from the arguments each time the dialog is built, so the text is back after the
        // fragment is recreated.
        mShareText = getArguments().getString(SHARE_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The share text sits on its own line under the label, using the platform line separator.
        builder.setTitle(getString(R.string.IDMR_TEXT_COMMON_BUTTON_SHARE_STRING) +
                System.getProperty("line.separator") + mShareText);
        String[] serviceList = createServiceList();
        builder.setItems(serviceList, this);
        return builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SocialService service = mServiceIndexMap.get(which);
        switch( service ) {
        case FACEBOOK:
            startExternalActivity(
                    new ShareTextExternalAppSetter(mShareText, FACEBOOK_APP_PACKAGE));
            break;
        case TWITTER:
            startExternalActivity(
                    new ShareTextExternalAppSetter(mShareText, TWITTER_APP_PACKAGE));
            break;
        }
        dialog.dismiss();
    }

    private String[] createServiceList() {
        ArrayList<String> serviceList = new ArrayList<String>();
        // Rebuilding puts the same two keys again, so the map keeps two entries.
        int index = 0;
        serviceList.add(getString(R.string.IDMR_TEXT_COMMON_SERVICE_FACEBOOK_STRING));
        mServiceIndexMap.put(index++, SocialService.FACEBOOK);
        serviceList.add(getString(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING));
        mServiceIndexMap.put(index++, SocialService.TWITTER);
        return serviceList.toArray(new String[0]);
    }

    /**
     * Dismisses this fragment once the external app flow has been started.
     */
    private void startExternalActivity(ExternalAppSetter setter) {
        ExternalAppManager.getInstance(setter).start(getActivity(), getFragmentManager());
        dismiss();
    }

}
