/*
 * Error dialog for disc information that maps a result code to a caution message and, by message
 * id, chooses the follow-up action in transaction.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.os.Bundle;

import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.view.R;

public class DiscInfoErrorDialogFragment extends DiscErrorDialogFragment {

    /**
     * The message id travels in the "message" argument, so it survives fragment recreation.
     */
    public static DiscInfoErrorDialogFragment newInstance(Response.ResultCode errorCode) {
        DiscInfoErrorDialogFragment f = new DiscInfoErrorDialogFragment();
        int stringId = getErrorStringId(errorCode);
        Bundle args = new Bundle();
        args.putInt("message", stringId);
        f.setArguments(args);
        return f;
    }

    /**
     * NotFound and NotAcceptable share the disc-retrieval message, and every unlisted code, OK
     * included, gets the client message.
     */
    private static int getErrorStringId(Response.ResultCode errorCode) {
        int stringId;
        switch (errorCode) {
            case NotFound:
                stringId = R.string.IDMR_TEXT_CAUTION_GET_DISC_STRING;
                break;

            case WiFiError:
                stringId = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
                break;

            case NetworkError:
                stringId = R.string.IDMR_TEXT_CAUTION_NETWORK_STRING;
                break;

            case AccessError:
                stringId = R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
                break;

            case ServerError:
                stringId = R.string.IDMR_TEXT_CAUTION_SERVER_STRING;
                break;

            case NotAcceptable:
                stringId = R.string.IDMR_TEXT_CAUTION_GET_DISC_STRING;
                break;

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
    protected void transaction(int errorId) {
        switch (errorId) {
            case (R.string.IDMR_TEXT_CAUTION_ACCESS_STRING):
                disconnectDevice();
                break;

            default:
                backPrev();
                break;
        }
    }
}
