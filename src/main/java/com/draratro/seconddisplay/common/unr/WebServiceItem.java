package com.draratro.seconddisplay.common.unr;

import java.util.ArrayList;

/**
 * A web service that a device offers: id, title, priority, URLs and icons.
 */
public class WebServiceItem {

    /**
     * An icon of a web service.
     */
    public static class ServiceIcon {
    }

    private String mId;
    private String mTitle;
    private int mPriority;
    private String mServiceUrl;
    private String mSettingStyleUrl;
    private String mUserAgent;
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
}
