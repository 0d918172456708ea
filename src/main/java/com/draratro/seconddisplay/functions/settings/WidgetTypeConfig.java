package com.draratro.seconddisplay.functions.settings;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.widget.WidgetType;

import java.util.List;

/**
 * Widget types available for a device, and the default one per remote type.
 */
public class WidgetTypeConfig {

    /** Widget types of the device last given to setWidgetTypeList. */
    private static List<WidgetType> sWidgetTypeList;

    /**
     * Returns the default widget type id for the remote type.
     */
    public static int getDefaultWidgetType(String remoteType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the list of widget types available for the device.
     */
    public static void setWidgetTypeList(DeviceRecord record) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the list set by setWidgetTypeList.
     */
    public static List<WidgetType> getWidgetTypeList() {
        return sWidgetTypeList;
    }
}
