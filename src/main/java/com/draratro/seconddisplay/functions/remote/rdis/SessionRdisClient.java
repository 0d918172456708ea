package com.draratro.seconddisplay.functions.remote.rdis;

/**
 * RDIS client for devices that control RDIS sessions; a single instance is shared.
 */
public class SessionRdisClient extends RdisClient {

    private static SessionRdisClient sInstance;

    private SessionRdisClient() {
    }

    public static synchronized SessionRdisClient getInstance() {
        if (sInstance == null) {
            sInstance = new SessionRdisClient();
        }
        return sInstance;
    }
}
