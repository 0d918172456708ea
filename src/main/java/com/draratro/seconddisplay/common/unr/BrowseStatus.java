/*
 * A NotifyStatus whose name is always StatusName.browse, carrying the status value plus a position
 * string that only the constructor sets.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * The browse status of a device: where the focus is on its screen.
 */
public class BrowseStatus extends NotifyStatus {

    private String mPosition;

    BrowseStatus(String value, String position) {
        super(StatusName.browse, value);
        mPosition = position;
    }

    public String getPosition() {
        return mPosition;
    }
}
