/*
 * DeviceRecord stores these by name() and restores them with valueOf, so renaming a constant
 * breaks stored records.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * Actions a device may advertise, as asked through {@link DeviceRecord#isSupportAction(ActionType)}.
 */
public enum ActionType {
    GET_STATUS,
    GET_WEB_SERVICE_LIST,
    GET_CONTENT_INFORMATION,
    GET_HISTORY_LIST,
    SEND_CONTENT_URL,
    GET_CONTENT_URL
}
