/*
 * Maps a device's remote type to the ordered widget type ids it offers, and serves the first id as
 * the default. setWidgetTypeList builds WidgetType objects for one device and stores them
 * statically. getWidgetTypeList returns that stored list, or null until setWidgetTypeList has been
 * called once.
 */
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
     * The widget types a device of the remote type can use, its default first, as its gestures
     * (ShakeControlConfig, FlipControlConfig) tell its keys and functions apart: Internet TVs
     * get their launch functions, then playback and volume keys; TVs with a tuner channel and
     * volume keys; receivers and TVs without one volume keys; players and the rest playback and
     * volume keys.
     */
    private static int[] getWidgetTypeIds(String remoteType) {
        // The checks run in order and the first match wins, so a type matching two branches gets
        // the earlier list.
        if (DeviceConfig.isBtvRemoteType(remoteType)) {
            return new int[] {FUNCTION, PLAYBACK, VOLUME};
        } else if (DeviceConfig.isCoreTvRemoteDevice(remoteType)
                || DeviceConfig.isVaioWithTuner(remoteType)) {
            return new int[] {CHANNEL, VOLUME};
        } else if (DeviceConfig.isStrRemoteDevice(remoteType)
                || DeviceConfig.isVaioTvRemoteDevice(remoteType)) {
            return new int[] {VOLUME};
        }
        return new int[] {PLAYBACK, VOLUME};
    }

    /**
     * Returns the default widget type id for the remote type.
     */
    public static int getDefaultWidgetType(String remoteType) {
        // This is always the first entry, so a remote type that falls through every check defaults
        // to PLAYBACK, 0.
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
        // Replaces the whole list; nothing from the previous device is kept.
        sWidgetTypeList = list;
    }

    /**
     * Returns the list set by setWidgetTypeList.
     */
    public static List<WidgetType> getWidgetTypeList() {
        // Null before the first setWidgetTypeList; the caller gets the stored list itself.
        return sWidgetTypeList;
    }
}
