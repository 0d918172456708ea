package com.draratro.seconddisplay.widget;

import android.content.Context;

/**
 * One kind of widget a device can use, with its id, name and image.
 */
public class WidgetType {

    private int mTypeId;
    private int mDrawableId;

    /**
     * Returns the display name of the widget type with id typeId.
     */
    public static String getString(int typeId, Context context) {
        throw new UnsupportedOperationException();
    }

    public int getTypeId() {
        return mTypeId;
    }

    /**
     * Returns the display name of this widget type.
     */
    public String getString(Context context) {
        throw new UnsupportedOperationException();
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
