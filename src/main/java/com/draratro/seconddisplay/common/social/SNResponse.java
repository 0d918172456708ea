/*
 * Wraps one result code that is fixed at construction. Callers compare getErrorCode against the
 * enum; SUCCESS is the only success value, and the other codes tell failures apart.
 */
package com.draratro.seconddisplay.common.social;

/**
 * Result of a request to the social-network server.
 */
public class SNResponse {

    /**
     * Result codes of a social-network request. NetworkError: the server could not be reached.
     */
    public enum SNResultCode {
        SUCCESS,
        TokenExpired,
        NotAcceptableTimeStamp,
        SocetTimeoutError,
        SSLError,
        Error,
        NetworkError
    }

    private final SNResultCode mErrorCode;

    public SNResponse(SNResultCode errorCode) {
        mErrorCode = errorCode;
    }

    public SNResultCode getErrorCode() {
        return mErrorCode;
    }
}
