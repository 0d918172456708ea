package com.draratro.seconddisplay.functions.remote;

import android.content.Context;
import android.widget.Toast;

import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.util.ToastUtil;
import com.draratro.seconddisplay.view.R;

/**
 * Utility for IRCC's error toast.
 * 
 */
public class IrccErrorToast {

    /**
     * IRCC's error toast for users. Toast text based on Response result code:
     * {@link Response.ResultCode}.
     * 
     * @param context
     *            context for Application.
     * @param resultCode
     *            IRCC result code returned by {@link Response}.
     */
    public static void showIrccErrorToast(Context context, Response.ResultCode resultCode) {
        // NotAcceptable leaves the id at 0, and that 0 is passed on to ToastUtil as is. Any code
        // not listed, including null, gets the client message.
        int title = 0;
        if (Response.ResultCode.WiFiError.equals(resultCode)) {
            title = R.string.IDMR_TEXT_CAUTION_WIFI_SHORT_STRING;
        } else if (Response.ResultCode.NetworkError.equals(resultCode)) {
            title = R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING;
        } else if (Response.ResultCode.IrccError.equals(resultCode)) {
            title = R.string.IDMR_TEXT_CAUTION_IRCC_SHORT_STRING;
        } else if (Response.ResultCode.NotAcceptable.equals(resultCode)) {
            // keeps the string id at 0
        } else if (Response.ResultCode.UnavailableError.equals(resultCode)) {
            title = R.string.IDMR_TEXT_COMMON_OPEARATION_FAIL_STRING;
        } else {
            title = R.string.IDMR_TEXT_CAUTION_CLIENT_SHORT_STRING;
        }

        ToastUtil.showToast(context.getApplicationContext(), title, Toast.LENGTH_SHORT);
    }
}
