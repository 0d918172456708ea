/*
 * An immutable title and URL pair built only inside the package; either may be null when the
 * bookmark element lacks that attribute.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * A bookmark of the device's browser: title and URL.
 */
public class BookmarkInfo {

    private String mTitle;
    private String mUrl;

    BookmarkInfo(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
