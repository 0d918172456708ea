/*
 * Error dialog that turns a ResultCode into a caution message id, stored under "message"; its
 * transaction step disconnects for the access message and goes back for any other.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.os.Bundle;

import com.draratro.seconddisplay.common.unr.Response.ResultCode;
import com.draratro.seconddisplay.view.R;

import java.util.Arrays;

public class DiscHistoryListDetailErrorDialogFragment
        extends DiscErrorDialogFragment {

    /**
     * isAllowedError returns true only for these; NotFound counts as allowed here, unlike in the
     * list dialog.
     */
    private static final ResultCode[] ALLOW_ERROR = { ResultCode.OK,
            ResultCode.NotFound };

    public static boolean isAllowedError(ResultCode code) {
        return Arrays.asList(ALLOW_ERROR).contains(code);
    }

    public static DiscHistoryListDetailErrorDialogFragment newInstance(
            ResultCode errorCode) {
        DiscHistoryListDetailErrorDialogFragment frag = new DiscHistoryListDetailErrorDialogFragment();
        int stringId = getErrorStringId(errorCode);

        Bundle args = new Bundle();
        args.putInt("message", stringId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Unlisted codes, OK included, fall to the generic client message; NotAcceptable and
     * ServerError get separate messages.
     */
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
        case ServerError:
            stringId = R.string.IDMR_TEXT_CAUTION_SERVER_STRING;
            break;
        case NotAcceptable:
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
        // Switches on the message id, not the code: only the access message disconnects, and every
        // other message calls backPrev.
        switch (stringId) {
        case R.string.IDMR_TEXT_CAUTION_ACCESS_STRING:
            disconnectDevice();
            break;
        default:
            backPrev();
            break;
        }
    }

}
