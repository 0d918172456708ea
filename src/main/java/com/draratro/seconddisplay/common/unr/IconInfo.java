/*
 * Holds an icon's URL, MIME type and width, and round-trips them through JSON with toJson and
 * fromJson.
 */
package com.draratro.seconddisplay.common.unr;

import org.json.JSONException;
import org.json.JSONObject;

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

    IconInfo() {
    }

    IconInfo(String url, String mimetype, Integer width) {
        mUrl = url;
        mMimetype = mimetype;
        mWidth = width;
    }

    JSONObject toJson() throws JSONException {
        // org.json drops a key whose value is null, so a missing MIME type or width is left out
        // here and reads back as null in fromJson.
        return new JSONObject().put("url", mUrl).put("mimetype", mMimetype).put("width", mWidth);
    }

    static IconInfo fromJson(JSONObject json) {
        // A missing url reads as the empty string, which is also what the no-argument constructor
        // leaves. A width that is present but not numeric reads as 0 through optInt.
        return new IconInfo(json.optString("url"), json.optString("mimetype", null),
                json.has("width") ? Integer.valueOf(json.optInt("width")) : null);
    }
}
