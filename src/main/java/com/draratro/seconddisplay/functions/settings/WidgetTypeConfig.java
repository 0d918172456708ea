package com.draratro.seconddisplay.functions.settings;

import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.widget.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget types available for a device, and the default one per remote type.
 */
public class WidgetTypeConfig {

    /** Widget types of the device last given to setWidgetTypeList. */
    private static List<WidgetType> sWidgetTypeList;

    /** WidgetType ids. */
    private static final int PLAYBACK = 0;
    private static final int VOLUME = 1;
    private static final int FUNCTION = 2;
    private static final int CHANNEL = 3;

    /**
     * The widget types a device of the remote type can use, its default first: TVs get channel
     * keys, receivers volume keys, players and the rest playback keys.
     */
    private static int[] getWidgetTypeIds(String remoteType) {
        if (DeviceConfig.isCoreTvRemoteDevice(remoteType)
                || DeviceConfig.isVaioTvRemoteDevice(remoteType)) {
            return new int[] {CHANNEL, VOLUME, FUNCTION};
        } else if (DeviceConfig.isStrRemoteDevice(remoteType)) {
            return new int[] {VOLUME, FUNCTION};
        }
        return new int[] {PLAYBACK, VOLUME, FUNCTION};
    }

    /**
     * Returns the default widget type id for the remote type.
     */
    public static int getDefaultWidgetType(String remoteType) {
        return getWidgetTypeIds(remoteType)[0];
    }

    /**
     * Sets the list of widget types available for the device.
     */
    public static void setWidgetTypeList(DeviceRecord record) {
        List<WidgetType> list = new ArrayList<WidgetType>();
        for (int typeId : getWidgetTypeIds(record.getRemoteType())) {
            list.add(new WidgetType(typeId));
        }
        sWidgetTypeList = list;
    }

    /**
     * Returns the list set by setWidgetTypeList.
     */
    public static List<WidgetType> getWidgetTypeList() {
        return sWidgetTypeList;
    }
}
