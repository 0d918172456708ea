/*
 * Groups the three results of one connect step in a mutable holder. The package fills the config
 * and the response through its package-private setters, while the service list can also be
 * replaced from outside. Every field stays null until it is set.
 */
package com.draratro.seconddisplay.common.social;

import java.util.List;

/**
 * Reply of getSNConnectInfo: the config, the sharing services and the response of the config request.
 */
public class SNConnectInfo {

    private SNConfig mSNConfig;
    private List<SNItem> mSNList;
    private SNResponse mConfigResponse;

    public SNConfig getSNConfig() {
        return mSNConfig;
    }

    public List<SNItem> getSNList() {
        return mSNList;
    }

    public void setSNList(List<SNItem> snList) {
        mSNList = snList;
    }

    public SNResponse getConfigResponse() {
        return mConfigResponse;
    }

    void setSNConfig(SNConfig config) {
        mSNConfig = config;
    }

    void setConfigResponse(SNResponse response) {
        mConfigResponse = response;
    }
}
