/*
 * Cross-fades between two image views: the new image is set on the hidden one, which then fades in
 * while the shown one fades out.
 */
package com.draratro.seconddisplay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewAnimator;

/**
 * Image view that can animate from its current image to a new one.
 */
public class ImageAnimator extends ViewAnimator {

    public ImageAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Two image views take turns, as in TextAnimator.
        for (int i = 0; i < 2; i++) {
            addView(new ImageView(context),
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * Shows the drawable resId (0 for none), animating the change when animate is true.
     */
    public void setImage(int resId, boolean animate) {
        // With two children the hidden one is the next index, wrapping: shown 0 gives 1, and shown
        // 1 gives (1 + 1) % 2 = 0.
        ImageView view = animate
                ? (ImageView) getChildAt((getDisplayedChild() + 1) % getChildCount())
                : (ImageView) getCurrentView();
        // Without animation the shown view changes at once.
        view.setImageResource(resId);
        if (animate) {
            showNext();
        }
    }
}
