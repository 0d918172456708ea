/*
 * Supplies the one shared RdisClient that connects without a session handshake, because it keeps
 * the base openSession, which accepts every connection.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

/**
 * RDIS client for devices without RDIS session control; a single instance is shared.
 */
public class NoSessionRdisClient extends RdisClient {

    private static NoSessionRdisClient sInstance;

    private NoSessionRdisClient() {
    }

    public static synchronized NoSessionRdisClient getInstance() {
        if (sInstance == null) {
            sInstance = new NoSessionRdisClient();
        }
        return sInstance;
    }
}
