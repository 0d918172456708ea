/*
 * Holder for one function's display data. ID, icon, priority and the fixed-position flag are set
 * once, while title, value and listener can change after creation.
 */
package com.draratro.seconddisplay.functions;

import android.graphics.drawable.Drawable;

/**
 * One function of the current device, as shown in the function list and on the shortcut bar.
 */
public class FunctionItem {
    private final String mId;
    private String mTitle;
    private final Drawable mIcon;
    private final int mPriority;
    private String mValue;
    private final boolean mIsPositionFixed;
    /**
     * Null until setListener is called, so getListener may return null.
     */
    private FunctionListener mListener;

    /**
     * No argument is checked; FunctionList.findItemById calls getId().equals, so an item with a
     * null ID makes that lookup throw.
     */
    public FunctionItem(String id, String title, Drawable icon, int priority, String value,
            boolean isPositionFixed) {
        mId = id;
        mTitle = title;
        mIcon = icon;
        mPriority = priority;
        mValue = value;
        mIsPositionFixed = isPositionFixed;
    }

    public String getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /** Lower priorities come first in the function list. */
    public int getPriority() {
        return mPriority;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public boolean isPositionFixed() {
        return mIsPositionFixed;
    }

    public FunctionListener getListener() {
        return mListener;
    }

    public void setListener(FunctionListener listener) {
        mListener = listener;
    }
}
