package com.draratro.seconddisplay.common.unr;

/**
 * An icon that a device advertises: URL, MIME type and width.
 */
public class IconInfo {

    private String mUrl = "";
    private String mMimetype;
    private Integer mWidth;

    public String getUrl() {
        return mUrl;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public Integer getWidth() {
        return mWidth;
    }
}
