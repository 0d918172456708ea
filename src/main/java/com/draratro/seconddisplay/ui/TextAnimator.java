package com.draratro.seconddisplay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Text view that can animate from its current text to a new one.
 */
public class TextAnimator extends ViewAnimator {

    public TextAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text, animating the change when animate is true.
     */
    public void setText(CharSequence text, boolean animate) {
        throw new UnsupportedOperationException();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        throw new UnsupportedOperationException();
    }
}
