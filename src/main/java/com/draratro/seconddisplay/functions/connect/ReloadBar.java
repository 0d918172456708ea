/*
 * Compound view inflated from the reload_bar layout that pairs an optional image button with a
 * progress indicator, letting callers swap the button's icon and handler and toggle the spinner
 * independently.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.view.R;

public class ReloadBar extends RelativeLayout {

    private final ImageView mImageButton;
    private final ProgressBar mProgressBar;

    public ReloadBar(Context context) {
        this(context, null);
    }

    public ReloadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.reload_bar, this);
        mImageButton = (ImageView) findViewById(R.id.reloadbar_btn_img);
        mProgressBar = (ProgressBar) findViewById(R.id.reloadbar_progress);
    }

    public void setImageButton(int resId, OnClickListener listener) {
        // A resource id of 0 hides the button while keeping its space (INVISIBLE) and detaches the
        // handler so a hidden button cannot fire.
        if (resId != 0) {
            mImageButton.setVisibility(View.VISIBLE);
            mImageButton.setImageResource(resId);
            mImageButton.setOnClickListener(listener);
        } else {
            mImageButton.setVisibility(View.INVISIBLE);
            mImageButton.setOnClickListener(null);
        }
    }

    public void showProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // GONE rather than INVISIBLE, so the layout reclaims the spinner's space while it is
        // hidden.
        mProgressBar.setVisibility(View.GONE);
    }

    public boolean isShowingProgress() {
        return mProgressBar.getVisibility() == View.VISIBLE;
    }
}
