package com.draratro.seconddisplay.common.social;

/**
 * Config sent by the social-network server: the PIM page, its version, the expiry and the server base.
 */
public class SNConfig {

    private String mPIMUrl;
    private String mPIMVersion;
    private String mExpires;
    private String mServerBase;

    public String getPIMUrl() {
        return mPIMUrl;
    }

    public String getPIMVersion() {
        return mPIMVersion;
    }

    /**
     * Returns the expiry time in decimal seconds.
     */
    public String getExpires() {
        return mExpires;
    }

    public String getSeverBase() {
        return mServerBase;
    }
}
