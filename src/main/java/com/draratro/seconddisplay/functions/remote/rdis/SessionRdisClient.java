/*
 * Provides the shared RdisClient whose connect first sends SESSION with this terminal's id, and
 * keeps the connection only if the device answers OK.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;

/**
 * RDIS client for devices that control RDIS sessions: each connection first opens a session
 * under this terminal's id, which the device accepts or refuses. A single instance is shared.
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

    @Override
    protected boolean openSession(BufferedReader in, Writer out, String deviceId)
            throws IOException {
        out.write("SESSION " + deviceId + "\n");
        out.flush();
        // Any other line, or end of stream, refuses the session; no answer within the socket
        // timeout throws instead.
        return "OK".equals(in.readLine());
    }
}
