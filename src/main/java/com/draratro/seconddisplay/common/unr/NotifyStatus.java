/*
 * Pairs a status name with the raw value string that Response.fromStatusXml read. Viewing and
 * browse statuses are built as subclasses that carry extra attributes.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * One status item that a device reports, identified by its name.
 */
public class NotifyStatus {

    /**
     * Names of the statuses a device reports.
     */
    public enum StatusName {
        /**
         * Constant names are compared verbatim with the status element's name attribute, so
         * renaming a constant stops that status from being parsed.
         */
        viewingStatus,
        party,
        textInput,
        webBrowse,
        cursorDisplay,
        browse
    }

    private StatusName mStatusName;
    private String mValue;

    NotifyStatus(StatusName statusName, String value) {
        mStatusName = statusName;
        mValue = value;
    }

    public StatusName getStatusName() {
        return mStatusName;
    }

    public String getValue() {
        return mValue;
    }
}
