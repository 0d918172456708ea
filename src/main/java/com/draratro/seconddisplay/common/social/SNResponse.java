package com.draratro.seconddisplay.common.social;

/**
 * Result of a request to the social-network server.
 */
public class SNResponse {

    /**
     * Result codes of a social-network request.
     */
    public enum SNResultCode {
        SUCCESS,
        TokenExpired,
        NotAcceptableTimeStamp,
        SocetTimeoutError,
        SSLError,
        Error
    }

    private SNResultCode mErrorCode;

    public SNResultCode getErrorCode() {
        return mErrorCode;
    }
}
