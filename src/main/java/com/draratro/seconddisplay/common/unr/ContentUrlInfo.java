/*
 * Holds a page URL, title and favicon that either come from a device through fromXml or are filled
 * in by the caller with the public setters. The favicon is kept as decoded bytes plus the type
 * string given with it.
 */
package com.draratro.seconddisplay.common.unr;

import android.util.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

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

    public String getFaviconType() {
        return mFaviconType;
    }

    public void setFaviconType(String faviconType) {
        mFaviconType = faviconType;
    }

    /**
     * The page of a device's contentUrl document: its url, title and, when it has one, its
     * favicon (type attribute, Base64 text).
     */
    static ContentUrlInfo fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentUrlInfo info = new ContentUrlInfo();
        // Reads from the current event to the end of the document. A repeated element overwrites
        // the earlier value, and a document without a favicon leaves both favicon fields null.
        // Unlike in ContentInfo, the text is not trimmed.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("url".equals(name)) {
                info.mUrl = parser.nextText();
            } else if ("title".equals(name)) {
                info.mTitle = parser.nextText();
            } else if ("favicon".equals(name)) {
                info.mFaviconType = parser.getAttributeValue(null, "type");
                // Text that is not valid Base64 makes decode throw IllegalArgumentException, and
                // fromXml then returns no result.
                info.mFaviconData = Base64.decode(parser.nextText(), Base64.DEFAULT);
            }
        }
        return info;
    }
}
