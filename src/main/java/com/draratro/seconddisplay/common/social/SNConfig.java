/*
 * Holds four strings from the social-network server's config JSON. They are read once in the
 * package-private constructor and then exposed through getters. The fields are final, so a changed
 * config needs a new object.
 */
package com.draratro.seconddisplay.common.social;

import org.json.JSONObject;

/**
 * Config sent by the social-network server: the PIM page, its version, the expiry and the server base.
 */
public class SNConfig {

    private final String mPIMUrl;
    private final String mPIMVersion;
    private final String mExpires;
    private final String mServerBase;

    /**
     * optString gives "" for a missing key, so every getter returns "" rather than null when the
     * server leaves a field out.
     */
    SNConfig(JSONObject json) {
        mPIMUrl = json.optString("pimUrl");
        mPIMVersion = json.optString("pimVersion");
        mExpires = json.optString("expires");
        mServerBase = json.optString("serverBase");
    }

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
