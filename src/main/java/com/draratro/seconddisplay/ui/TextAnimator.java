/*
 * Cross-fades between two copies of a text layout named by the contentLayout attribute, writing
 * the new text into the hidden copy before flipping to it.
 */
package com.draratro.seconddisplay.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.draratro.seconddisplay.view.R;

/**
 * Text view that can animate from its current text to a new one.
 */
public class TextAnimator extends ViewAnimator {

    public TextAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two text views take turns: the new text goes into the hidden one, which then flips in.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewAnimator);
        int contentLayout = a.getResourceId(R.styleable.ViewAnimator_contentLayout, 0);
        // The TypedArray goes back to the shared pool once the id is read.
        a.recycle();
        for (int i = 0; i < 2; i++) {
            // Each copy is cast to TextView when text is set, so the layout's root must be a
            // TextView. It is inflated without a parent, hence the explicit params.
            addView(inflate(context, contentLayout, null),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * Shows text, animating the change when animate is true.
     */
    public void setText(CharSequence text, boolean animate) {
        if (animate) {
            ((TextView) getChildAt((getDisplayedChild() + 1) % getChildCount())).setText(text);
            showNext();
        } else {
            ((TextView) getCurrentView()).setText(text);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        // Both copies get the setting, so a later flip keeps the same truncation.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setEllipsize(where);
        }
    }
}
