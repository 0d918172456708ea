/*
 * Builds the error dialog for a failed connect-device sequence and picks its message from the
 * sequence and the result code. The caller gets the dialog back without it being shown. The caller
 * learns through OnErrorDialogDismissListener when the dialog closes.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.view.R;

/**
 * デバイス接続マネージャーのエラー発行シーケンス用メッセージ生成クラス.
 */
public class ConnectDeviceError {
    private static final String TAG = "ConnectDeviceError";

    /**
     * リスンナーインターフェース.
     */
    public interface OnErrorDialogDismissListener {
        /**
         * ダイアログが閉じられた時呼び出されるメソッド.
         */
        void onErrorDialogDismiss();
    }

    /**
     * デバイス接続マネージャーのエラー発行シーケンスを渡すと自動的に適切なメッセージのエラーダイアログを生成します.
     *
     * @param activity  ダイアログを生成するためのアクティビティ
     * @param sequence　エラー発行シーケンス
     * @param errorCode エラーコード
     * @param listener  ダイアログが閉じられた時のリスンナー
     * @return エラーダイアログ
     */
    public static Dialog createDialog(final Activity activity,
            final ConnectDeviceWrapper.ConnectDeviceWrapperNotify.ErrorSequence sequence,
            final Response.ResultCode errorCode, final OnErrorDialogDismissListener listener) {
        DevLog.w(TAG, "errorSequence:" + sequence + " errorCode:" + errorCode);
        // Fallback message, kept for a MAIN-sequence code that matches none of the five checks
        // below, such as a MAIN failure with any other ResultCode.
        int stringId = R.string.IDMR_TEXT_CAUTION_CLIENT_STRING;

        if (ConnectDeviceWrapper.ConnectDeviceWrapperNotify.ErrorSequence.MAIN == sequence) {
            if (Response.ResultCode.WiFiError == errorCode) {
                stringId = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
            } else if (Response.ResultCode.NetworkError == errorCode) {
                stringId = R.string.IDMR_TEXT_CAUTION_NETWORK_STRING;
            } else if (Response.ResultCode.SsdpError == errorCode) {
                stringId = R.string.IDMR_TEXT_CAUTION_SSDP_STRING;
            } else if (Response.ResultCode.AccessError == errorCode) {
                stringId = R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
            } else if (Response.ResultCode.ServerError == errorCode) {
                stringId = R.string.IDMR_TEXT_CAUTION_SERVER_STRING;
            }
        } else {
            // Any sequence other than MAIN gets this one message, whatever errorCode is.
            stringId = R.string.IDMR_TEXT_CAUTION_CONNECTED_DISPLAY_FAIL_STRING;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(stringId);
        // With a null click listener, the OK button simply dismisses the dialog, and that still
        // fires the dismiss listener set below.
        builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        final AlertDialog dialog = builder.create();
        // Dismissal covers the OK button, the back key and cancellation alike, so the caller gets
        // one callback however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                listener.onErrorDialogDismiss();
            }
        });
        return dialog;
    }
}
