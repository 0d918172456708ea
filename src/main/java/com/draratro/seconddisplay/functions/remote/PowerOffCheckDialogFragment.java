/*
 * Asks the user to confirm a power-off and, on OK, sends the stored key to the current device.
 * That key is either an IRCC command sent through the application's UnrClient or an RDIS key code
 * sent through the activity's RdisClient. show() packs both keys and the transport flag into the
 * fragment arguments, and onCreateDialog reads them back into the fields that onClick uses, so the
 * dialog must be built before a click is handled.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.view.R;

/**
 * Power Off Check Dialog。
 * 
 * @implements DialogInterface.OnClickListener
 */
public class PowerOffCheckDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /** ログ用タグ名. */
    private static final String LOG_TAG = PowerOffCheckDialogFragment.class.getSimpleName();

    /** IRCCコマンド用保持キー名. */
    private static final String IRCC_COMMAND = "ircc_command";

    /** RDISのキーコード用保持キー名. */
    private static final String RDIS_KEY = "rdis_key";

    /** IRCC対象状態保持用キー名. */
    private static final String CHECK_IRCC = "ircc_device";

    /** IRCCコマンド. */
    private String mIrccCommand = "";

    /** RDISのキーコード. */
    private int mRdisKey = 0;

    /** IRCC対象判定. */
    private boolean mIsIrccDevice = true;

    /**
     * 電源オフ確認ダイアログ表示.
     * 
     * @param fm
     *            FragmentManager
     * @param irccCommand
     *            IRCCコマンド
     * @param rdisKey
     *            RDISキーコード
     * @param isIrccDevice
     *            IRCC対象可否判定
     */
    public static void show(final FragmentManager fm,
                            final String irccCommand,
                            final int rdisKey,
                            final boolean isIrccDevice) {
        
        // The values travel in the arguments Bundle rather than a constructor, because a fragment
        // manager keeps arguments when it recreates the fragment.
        PowerOffCheckDialogFragment df = new PowerOffCheckDialogFragment();
        Bundle args = new Bundle();
        args.putString(IRCC_COMMAND, irccCommand);
        args.putInt(RDIS_KEY, rdisKey);
        args.putBoolean(CHECK_IRCC, isIrccDevice);
        df.setArguments(args);
        df.show(fm, "");
    }
    
    /*
     * (非 Javadoc)
     * 
     * @see
     * android.support.v4.app.DialogFragment#onCreateDialog(android
     * .os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "onCreateDialog");

        // Arguments are present only when the fragment was created through show(). They are
        // re-read each time the dialog is built.
        Bundle args = getArguments();
        mIrccCommand = args.getString(IRCC_COMMAND);
        mRdisKey = args.getInt(RDIS_KEY);
        mIsIrccDevice = args.getBoolean(CHECK_IRCC);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // ダイアログ内容
        builder.setMessage(R.string.IDMR_TEXT_CAUTION_POWER_OFF_STRING);
        // ボタンにリスナーをセット
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, this);
        // A null listener makes Cancel only dismiss the dialog, without sending any key.
        builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null);

        return builder.show();
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.support.v4.app.DialogFragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button sends a key. Cancel and any other button do nothing here.
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // The caller's isIrccDevice flag picks the transport, and the key for the other
                // transport is ignored.
                if (mIsIrccDevice) {
                    // IRCC
                    UnrClient unrClient = ((MediaRemote)getActivity().getApplication())
                            .getUnrClient();
                    // The last argument is 0 here, whereas the volume keys in FullRemoteFragment
                    // pass 1.
                    unrClient.sendKey(unrClient.getCurrentDeviceRecord(),
                            mIrccCommand, UnrClient.Control.HIT, 0);
                } else {
                    // RDIS
                    RdisClient rdisClient = ((LauncherActivity)getActivity()).getRdisClient();
                    // The single-argument sendKeyEvent is used here, while FullRemoteFragment's
                    // volume path also passes the key action.
                    rdisClient.sendKeyEvent(mRdisKey);
                }
                break;

            case AlertDialog.BUTTON_NEGATIVE:
                break;

            default:
                break;
        }
    }
}
