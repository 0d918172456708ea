/*
 * Serializable notify status fixed to the viewingStatus name, carrying the raw value plus a title
 * and two source strings; the package-private constructor sets every field once, and after that
 * they are only read.
 */
package com.draratro.seconddisplay.common.unr;

import java.io.Serializable;

/**
 * The viewing status of a device: the title and the sources being watched.
 */
public class ViewingStatus extends NotifyStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mTitle;
    private String mSource;
    private String mZone2Source;

    ViewingStatus(String value, String title, String source, String zone2Source) {
        super(StatusName.viewingStatus, value);
        mTitle = title;
        mSource = source;
        mZone2Source = zone2Source;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSource() {
        return mSource;
    }

    public String getZone2Source() {
        return mZone2Source;
    }
}
