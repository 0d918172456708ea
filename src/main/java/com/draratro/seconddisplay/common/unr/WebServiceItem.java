/*
 * Holds one web service parsed from a webService element's attributes, with its icons appended
 * afterwards by the list reader. fromXml fills the scalar fields from the current tag and does not
 * move the parser. addServiceIcon is then called once for each icon element that follows, so the
 * icon list grows in document order.
 */
package com.draratro.seconddisplay.common.unr;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * A web service that a device offers: id, title, priority, URLs and icons.
 */
public class WebServiceItem {

    /**
     * An icon of a web service.
     */
    public static class ServiceIcon {
        private final String mUrl;
        private final int mWidth;

        ServiceIcon(String url, int width) {
            mUrl = url;
            mWidth = width;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }
    }

    private String mId;
    private String mTitle;
    private int mPriority;
    private String mServiceUrl;
    private String mSettingStyleUrl;
    private String mUserAgent;
    /**
     * Starts empty and is handed out live by getServiceIconList, so a caller that changes the
     * returned list changes this item.
     */
    private ArrayList<ServiceIcon> mServiceIconList = new ArrayList<ServiceIcon>();

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getServiceUrl() {
        return mServiceUrl;
    }

    public String getSettingStyleUrl() {
        return mSettingStyleUrl;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public ArrayList<ServiceIcon> getServiceIconList() {
        return mServiceIconList;
    }

    /**
     * The webService element at the parser: its fields as attributes (an absent priority is
     * Integer.MAX_VALUE); its icons come as icon children, added by the list's reader.
     */
    static WebServiceItem fromXml(XmlPullParser parser) {
        WebServiceItem item = new WebServiceItem();
        item.mId = parser.getAttributeValue(null, "id");
        item.mTitle = parser.getAttributeValue(null, "title");
        String priority = parser.getAttributeValue(null, "priority");
        // A non-numeric priority throws NumberFormatException here; an absent one gets the largest
        // int, so it compares after every priority that is given.
        item.mPriority = priority == null ? Integer.MAX_VALUE : Integer.parseInt(priority);
        item.mServiceUrl = parser.getAttributeValue(null, "serviceUrl");
        item.mSettingStyleUrl = parser.getAttributeValue(null, "settingStyleUrl");
        item.mUserAgent = parser.getAttributeValue(null, "userAgent");
        return item;
    }

    void addServiceIcon(String url, String width) {
        // An absent width becomes 0, "64" becomes 64, and a non-numeric width throws
        // NumberFormatException.
        mServiceIconList.add(new ServiceIcon(url, width == null ? 0 : Integer.parseInt(width)));
    }
}
