package com.draratro.seconddisplay.common.unr;

/**
 * A URL exchanged with the device's browser, with its title and favicon.
 */
public class ContentUrlInfo {

    private String mUrl;
    private String mTitle;
    private byte[] mFaviconData;
    private String mFaviconType;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public byte[] getFaviconData() {
        return mFaviconData;
    }

    public void setFaviconData(byte[] faviconData) {
        mFaviconData = faviconData;
    }

    public void setFaviconType(String faviconType) {
        mFaviconType = faviconType;
    }
}
