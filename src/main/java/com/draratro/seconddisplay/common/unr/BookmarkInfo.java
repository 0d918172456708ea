package com.draratro.seconddisplay.common.unr;

/**
 * A bookmark of the device's browser: title and URL.
 */
public class BookmarkInfo {

    private String mTitle;
    private String mUrl;

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
