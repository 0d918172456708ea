package com.draratro.seconddisplay.common.social;

import android.content.Context;

import java.util.ArrayList;

/**
 * Client of the social-network config server, which supplies the sharing services and the PIM page.
 */
public class SNClient {

    /**
     * Receives the result of getSNConnectInfo.
     */
    public interface GetSNConnectInfoNotify {
        void onGetSNConnectInfoNotify(SNConnectInfo connectInfo);

        void onCancelNotify();
    }

    /**
     * Receives the result of getSNConfig.
     */
    public interface GetSNConfigNotify {
        void onGetSNConfigNotify(SNConfig snConfig);

        void onCancelNotify();
    }

    private final Context mContext;
    private SNResponse mLastResponse;

    public SNClient(Context context) {
        mContext = context;
    }

    /**
     * Requests the config and the list of sharing services; returns the request id for cancelThread.
     */
    public int getSNConnectInfo(GetSNConnectInfoNotify notify) {
        throw new UnsupportedOperationException();
    }

    /**
     * Requests the config only; returns the request id for cancelThread.
     */
    public int getSNConfig(GetSNConfigNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void cancelThread(int threadId) {
        throw new UnsupportedOperationException();
    }

    public SNResponse getLastResponse() {
        return mLastResponse;
    }

    /**
     * Returns the query string appended after "?" to the PIM URL.
     */
    public String getQueryString(String pimVersion) {
        throw new UnsupportedOperationException();
    }

    public ArrayList<SNItem> getEnableSocialServiceList() {
        throw new UnsupportedOperationException();
    }
}
