/*
 * Shows a list dialog of search targets for a keyword and, on a tap, hands the chosen service and
 * the keyword to ExternalServiceManager. show packs the keyword and two support flags into the
 * arguments. onCreateDialog reads them back, titles the dialog with a localized label, a line
 * separator and the keyword, and gets the row labels from createServiceList. That method fills
 * mServiceIndexMap in the same order, so onClick can turn a row position back into a service.
 */
package com.draratro.seconddisplay.functions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.ExternalServiceManager.ExternalService;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ExternalServiceDialogFragment extends DialogFragment implements
        DialogInterface.OnClickListener {
    private static final String LOG_TAG = ExternalServiceDialogFragment.class.getSimpleName();

    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_BIV_SUPPORT = "biv_support";
    private static final String KEY_SUB_SERVICE_SUPPORT = "sub_service_support";

    /**
     * Compared for exact equality with Build.VERSION.RELEASE; on these releases the Twitter row is
     * left out.
     */
    private static final String[] ECLAIR_OS_VERSION = { "2.1", "2.1-update1" };

    private String mKeyword;
    /**
     * Keys are row positions, which shift as rows are omitted. On an Eclair release with
     * sub-services supported and BIV off, the rows are 0 YouTube, 1 Wikipedia and 2 IMDB.
     */
    private final HashMap<Integer, ExternalService> mServiceIndexMap = new HashMap<Integer, ExternalService>();

    private boolean isEclairOs() {
        return Arrays.asList(ECLAIR_OS_VERSION).contains(Build.VERSION.RELEASE);
    }

    private boolean isDemoDevice() {
        final DeviceRecord deviceRecord = getUnrClient().getCurrentDeviceRecord();
        return deviceRecord.isDemoDevice();
    }

    private UnrClient getUnrClient() {
        return ((MediaRemote) getActivity().getApplication()).getUnrClient();
    }

    public static void show(FragmentManager fm, String keyword,
            boolean bivSupport, boolean subServiceSupport) {
        ExternalServiceDialogFragment dialog = new ExternalServiceDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_KEYWORD, keyword);
        args.putBoolean(KEY_BIV_SUPPORT, bivSupport);
        args.putBoolean(KEY_SUB_SERVICE_SUPPORT, subServiceSupport);
        dialog.setArguments(args);
        dialog.show(fm, "external_service");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "onCreateDialog");
        final Bundle arguments = getArguments();

        mKeyword = arguments.getString(KEY_KEYWORD);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final String separator = System.getProperty("line.separator");
        builder.setTitle(getString(R.string.IDMR_TEXT_COMMON_RELATED_CONTENTS_SEARCH_STRING)
                + separator + mKeyword);

        final boolean bivSupport = arguments.getBoolean(KEY_BIV_SUPPORT);
        final boolean subServiceSupport = arguments.getBoolean(KEY_SUB_SERVICE_SUPPORT);
        final String[] services = createServiceList(bivSupport, subServiceSupport);

        builder.setItems(services, this);

        // show() both builds and displays the AlertDialog before it is returned to the fragment.
        return builder.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DevLog.l(LOG_TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index, the same index createServiceList used as the map key.
        final ExternalService targetService = mServiceIndexMap.get(which);
        new ExternalServiceManager(getActivity(), getFragmentManager()).startService(targetService, mKeyword);
        dialog.dismiss();
    }

    private String[] createServiceList(boolean bivSupport, boolean subServiceSupport) {
        final ArrayList<String> serviceList = new ArrayList<String>();
        // i advances only when a row is added, so keys run 0 to n-1 and match the label array
        // positions.
        int i = 0;

        serviceList.add(getString(R.string.IDMR_TEXT_COMMON_SERVICE_YOUTUBE_STRING));
        mServiceIndexMap.put(i++, ExternalService.YOUTUBE);

        serviceList.add(getString(R.string.IDMR_TEXT_COMMON_SERVICE_WIKIPEDIA_STRING));
        mServiceIndexMap.put(i++, ExternalService.WIKIPEDIA);

        if (!isEclairOs()) {
            serviceList.add(getString(R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING));
            mServiceIndexMap.put(i++, ExternalService.TWITTER);
        }
        if (subServiceSupport) {
            serviceList.add(getString(R.string.IDMR_TEXT_COMMON_SERVICE_IMDB_STRING));
            mServiceIndexMap.put(i++, ExternalService.IMDB);
        }
        // The cross-search row needs both BIV support and a current device that is not a demo
        // device.
        if (bivSupport && !isDemoDevice()) {
            serviceList.add(getString(R.string.IDMR_TEXT_COMMON_CROSS_SERVICE_SEARCH_STRING));
            mServiceIndexMap.put(i++, ExternalService.BIV);
        }
        return serviceList.toArray(new String[0]);
    }
}
