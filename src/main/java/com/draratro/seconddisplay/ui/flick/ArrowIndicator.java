/*
 * Shows or hides two arrows from a current index and a last index; either setter stores its value
 * and recomputes both arrows.
 */
package com.draratro.seconddisplay.ui.flick;

import android.view.View;
import android.widget.ImageView;

/**
 * Up and down arrows showing whether a VerticalFlickLayout can scroll further: the up arrow shows
 * above the first screen, the down arrow before the last one.
 */
public class ArrowIndicator {

    private final ImageView mUpArrow;
    private final ImageView mDownArrow;
    private int mCurrentIndex = 0;
    private int mLastIndex = 0;

    public ArrowIndicator(ImageView upArrow, ImageView downArrow) {
        mUpArrow = upArrow;
        mDownArrow = downArrow;
    }

    /**
     * Sets the index of the last screen that can be reached.
     */
    public void setLastIndex(int lastIndex) {
        mLastIndex = lastIndex;
        update();
    }

    /** Sets the index of the screen shown. */
    void setCurrentIndex(int currentIndex) {
        mCurrentIndex = currentIndex;
        update();
    }

    private void update() {
        // INVISIBLE rather than GONE, so the arrows keep their space. Example: current 0 with last
        // 2 hides the up arrow and shows the down arrow; current 2 shows only the up arrow.
        mUpArrow.setVisibility(mCurrentIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        mDownArrow.setVisibility(mCurrentIndex < mLastIndex ? View.VISIBLE : View.INVISIBLE);
    }
}
