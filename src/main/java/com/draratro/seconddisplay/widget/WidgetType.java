/*
 * Describes a widget type by its id for display, pairing the id with its name string and its
 * settings image from two tables indexed by that id.
 */
package com.draratro.seconddisplay.widget;

import android.content.Context;

import com.draratro.seconddisplay.view.R;

/**
 * One kind of widget a device can use, with its id, name and image.
 */
public class WidgetType {

    /** The names of the widget types, by type id: playback, volume, functions, channels. */
    private static final int[] NAMES = {
        R.string.IDMR_TEXT_COMMON_WIDGET_PLAYBACK_STRING,
        R.string.IDMR_TEXT_COMMON_WIDGET_VOLUME_STRING,
        R.string.IDMR_TEXT_COMMON_WIDGET_FUNCTION_STRING,
        R.string.IDMR_TEXT_COMMON_WIDGET_CHANNEL_STRING
    };
    /**
     * In the same order as NAMES; both tables need an entry for every id a device can carry.
     */
    private static final int[] IMAGES = {
        R.drawable.ic_settings_widget_control,
        R.drawable.ic_settings_widget_volume,
        R.drawable.ic_settings_widget_app,
        R.drawable.ic_settings_widget_channel
    };

    private int mTypeId;
    private int mDrawableId;

    public WidgetType(int typeId) {
        mTypeId = typeId;
        // Resolved once here, so an id outside 0 to 3 throws ArrayIndexOutOfBoundsException at
        // construction.
        mDrawableId = IMAGES[typeId];
    }

    /**
     * Returns the display name of the widget type with id typeId.
     */
    public static String getString(int typeId, Context context) {
        // Looked up through the Context on every call, so the text follows that Context's current
        // locale.
        return context.getString(NAMES[typeId]);
    }

    public int getTypeId() {
        return mTypeId;
    }

    /**
     * Returns the display name of this widget type.
     */
    public String getString(Context context) {
        return getString(mTypeId, context);
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
