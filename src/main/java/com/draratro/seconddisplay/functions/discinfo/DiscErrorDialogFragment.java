/*
 * Base for dialogs that show a disc error message with one OK button and pass the message id to
 * the subclass through transaction once the dialog closes. The message is a string resource id
 * read from the "message" argument, so that argument must be set before showing. A static flag
 * shared by all instances can be set by subclasses; both the disconnect and go-back helpers clear
 * it.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.view.R;

public abstract class DiscErrorDialogFragment extends DialogFragment {

    /**
     * Shared by every subclass and instance, not kept per dialog.
     */
    private static boolean isDisable = false;

    protected static void setDisableFlag(boolean disable) {
        isDisable = disable;
    }

    protected static boolean isDisable() {
        return isDisable;
    }

    protected void disconnectDevice() {
        UnrClient client = ((MediaRemote) getActivity().getApplication()).getUnrClient();
        // Deletes the current device record and clears the selection before restarting the connect
        // screen.
        client.deleteDevice(client.getCurrentDeviceRecord());
        client.clearCurrentDevice();
        MainActivity.startConnectWithClear(getActivity());
        setDisableFlag(false);
    }

    protected void backPrev() {
        ((LauncherActivity) getActivity()).onBackPressed();
        setDisableFlag(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreateDialog");
        // Use the Builder class for convenient dialog construction
        int messageID = this.getArguments().getInt("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(messageID);
        // No listener: OK only dismisses, and the follow-up work happens in onDismiss.
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DevLog.l(TAG, "onDismiss");
        super.onDismiss(dialog);
        int messageID = this.getArguments().getInt("message");
        // Runs on every dismissal, not only on OK, so subclasses get one call per closed dialog.
        transaction(messageID);
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        DevLog.l(TAG, "onDestroy");
        super.onDestroy();
    }

    protected abstract void transaction(int messageID);

    private static String TAG = DiscErrorDialogFragment.class.getSimpleName();
}
