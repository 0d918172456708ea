package com.draratro.seconddisplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * Custom panel view to show splash screen.
 */
class SplashPanel extends FrameLayout {

    private final ProgressBar mProgressBar;
    private final TextView mConnectingText;

    /**
     * Creates a splash panel.
     *
     * @param context the context of application
     * @param attrs The attribute set
     */
    public SplashPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Attaches splash_panel's views to this frame; it must precede the findViewById calls.
        inflate(context, R.layout.splash_panel, this);
        mProgressBar = (ProgressBar) findViewById(R.id.splash_progressbar);
        mConnectingText = (TextView) findViewById(R.id.splash_connecting_text);
    }

    /**
     * Shows progress bar.
     */
    void showProgress() {
        // The bar and the text are always toggled together.
        mProgressBar.setVisibility(View.VISIBLE);
        mConnectingText.setVisibility(View.VISIBLE);
    }

    /**
     * Removes progress bar.
     */
    void hideProgress() {
        // GONE, unlike INVISIBLE, also frees the space they took in the layout.
        mProgressBar.setVisibility(View.GONE);
        mConnectingText.setVisibility(View.GONE);
    }


}
