/*
 * Error dialog for the disc history list. It maps a ResultCode to a caution message id stored
 * under "message". Its transaction step either disconnects, for the access message, or hands
 * control back to the registered listener and clears the shared dialog-disable flag.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.os.Bundle;

import com.draratro.seconddisplay.common.unr.Response.ResultCode;
import com.draratro.seconddisplay.view.R;

import java.util.Arrays;

public class DiscHistoryListErrorDialogFragment extends
        DiscErrorDialogFragment {

    /**
     * isAllowedError is true only for these, so a ServerError lets the list be built instead of
     * raising this dialog.
     */
    private static final ResultCode[] ALLOW_ERROR = {ResultCode.OK, ResultCode.ServerError};

    /**
     * Set by the fragment before showing; without it, a non-access error only clears the flag.
     */
    private OnDiscHistoryListErrorListener mListener;

    public void setOnDiscHistoryListErrorListener(
            OnDiscHistoryListErrorListener listener) {
        mListener = listener;
    }

    public static boolean isAllowedError(ResultCode code) {
        return Arrays.asList(ALLOW_ERROR).contains(code);
    }

    public static DiscHistoryListErrorDialogFragment newInstance(
            ResultCode errorCode) {
        DiscHistoryListErrorDialogFragment frag = new DiscHistoryListErrorDialogFragment();
        int stringId = getErrorStringId(errorCode);

        Bundle args = new Bundle();
        args.putInt("message", stringId);
        frag.setArguments(args);
        return frag;
    }

    private static int getErrorStringId(ResultCode errorCode) {
        int stringId;

        switch (errorCode) {
        case WiFiError:
            stringId = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
            break;
        case NetworkError:
            stringId = R.string.IDMR_TEXT_CAUTION_NETWORK_STRING;
            break;
        case AccessError:
            stringId = R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
            break;
        case SsdpError:
            stringId = R.string.IDMR_TEXT_CAUTION_SSDP_STRING;
            break;
        // UnavailableError gets the busy message; ServerError has no case here, and OK or any
        // unlisted code falls to the client message.
        case UnavailableError:
            stringId = R.string.IDMR_TEXT_CAUTION_SERVER_BUSY_STRING;
            break;
        default:
            stringId = R.string.IDMR_TEXT_CAUTION_CLIENT_STRING;
            break;
        }
        return stringId;
    }

    @Override
    protected void transaction(int stringId) {
        switch (stringId) {
        case R.string.IDMR_TEXT_CAUTION_ACCESS_STRING:
            disconnectDevice();
            break;
        default:
            if (mListener != null) {
                mListener.onNotAccessError();
            }
            // Clearing the flag lets the next error raise a dialog again; the access branch does
            // not clear it here.
            setDisableFlag(false);
            break;
        }
    }

    public interface OnDiscHistoryListErrorListener {

        void onNotAccessError();
    }
}
