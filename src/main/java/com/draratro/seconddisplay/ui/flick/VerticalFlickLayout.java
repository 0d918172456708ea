package com.draratro.seconddisplay.ui.flick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Vertical pager whose children are screens, moved one screen at a time by flicks.
 */
public class VerticalFlickLayout extends ViewGroup {

    /**
     * Told the index of the last screen that can be reached.
     */
    public interface OnScrollLimitChangeListener {
        void onScrollLimitChanged(int scrollLimitScreen);
    }

    /**
     * Told the index of the current screen whenever it changes.
     */
    public interface OnPositionChangeListener {
        void onPositionChange(int position);
    }

    private ArrowIndicator mIndicator;
    private OnScrollLimitChangeListener mOnScrollLimitChangeListener;
    private OnPositionChangeListener mOnPositionChangeListener;

    public VerticalFlickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(ArrowIndicator indicator) {
        mIndicator = indicator;
    }

    public void setOnScrollLimitChangeListener(OnScrollLimitChangeListener listener) {
        mOnScrollLimitChangeListener = listener;
    }

    public void setOnPositionChangeListner(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    /**
     * Moves to the screen; returns false if the layout cannot move yet.
     */
    public boolean setCurrentScreen(int screen) {
        throw new UnsupportedOperationException();
    }

    /**
     * Scrolls up by one screen.
     */
    public void scrollUp() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        throw new UnsupportedOperationException();
    }
}
