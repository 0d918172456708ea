package com.draratro.seconddisplay.ui.flick;

import android.widget.ImageView;

/**
 * Up and down arrows showing whether a VerticalFlickLayout can scroll further.
 */
public class ArrowIndicator {

    private final ImageView mUpArrow;
    private final ImageView mDownArrow;

    public ArrowIndicator(ImageView upArrow, ImageView downArrow) {
        mUpArrow = upArrow;
        mDownArrow = downArrow;
    }

    /**
     * Sets the index of the last screen that can be reached.
     */
    public void setLastIndex(int lastIndex) {
        throw new UnsupportedOperationException();
    }
}
