package com.draratro.seconddisplay.common.unr;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a request to a device: its result code and, for status notifications, the statuses.
 */
public class Response {

    /**
     * Result codes of a request to a device.
     */
    public enum ResultCode {
        OK,
        WiFiError,
        NetworkError,
        SsdpError,
        AccessError,
        ServerError,
        NotAcceptable,
        UnavailableError,
        NotFound,
        IrccError
    }

    private ResultCode mErrorCode;
    private String mKeyName;
    private List<NotifyStatus> mStatusList = new ArrayList<NotifyStatus>();
    private boolean mPolling;

    public ResultCode getErrorCode() {
        return mErrorCode;
    }

    public String getKeyName() {
        return mKeyName;
    }

    public List<NotifyStatus> getStatusList() {
        return mStatusList;
    }

    public boolean isPolling() {
        return mPolling;
    }
}
