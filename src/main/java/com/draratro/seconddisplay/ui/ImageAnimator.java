package com.draratro.seconddisplay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Image view that can animate from its current image to a new one.
 */
public class ImageAnimator extends ViewAnimator {

    public ImageAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the drawable resId (0 for none), animating the change when animate is true.
     */
    public void setImage(int resId, boolean animate) {
        throw new UnsupportedOperationException();
    }
}
