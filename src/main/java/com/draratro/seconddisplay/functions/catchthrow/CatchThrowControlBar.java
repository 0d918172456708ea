/*
 * Adds a slide-away panel to WebControlBar by scrolling the view's content by the hidden panel's
 * height with a Scroller; a scroll button toggles hidden and shown. The first onSizeChanged
 * measures the panel and jumps to the hidden offset. Each click starts a 400 ms scroll, rotates
 * the icon and flips mIsPulledDown, while computeScroll feeds the Scroller position to scrollTo
 * frame by frame.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.view.R;

/**
 * Control bar with a panel that can be hidden by scrolling, with the "Scroll" button.
 */
class CatchThrowControlBar extends WebControlBar implements View.OnClickListener {
    private final Scroller mScroller;
    private final FrameLayout mScrollButton;
    private final Animation mLeftHandedRotateAnimation;
    private final Animation mRightHandedRotateAnimation;
    private final ImageView mScrollIcon;

    private boolean mIsPulledDown;
    /**
     * -1 marks "not yet measured"; onSizeChanged sets it once, so later size changes do not
     * measure again.
     */
    private int mScrollHeight = -1;

    private static final int SCROLL_TIME = 400;

    public CatchThrowControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);

        mScrollButton = (FrameLayout) findViewById(R.id.catchthrow_controlbar_btn_scroll);
        mScrollButton.setOnClickListener(this);
        mScrollIcon = (ImageView) findViewById(R.id.catchthrow_controlbar_icon_scroll);

        mLeftHandedRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_cw_down_to_up);
        mRightHandedRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_ccw_up_to_down);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.catchthrow_controlbar;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Initializes the scroll height once. ControlBar is initially pulled up (hidden).
        if (mScrollHeight < 0) {
            // Gets the height of the panel.
            mScrollHeight = findViewById(R.id.catchthrow_controlbar_hidden_panel).getMeasuredHeight();
            // A zero-duration scroll moves the content by the panel height at once. For example, a
            // 120 px panel gives scrollY 120, hiding it with no visible motion.
            mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 0, mScrollHeight, 0);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if(mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignoring clicks mid-scroll keeps the offset at either 0 or mScrollHeight; a measured
        // height of 0 keeps every click ignored.
        if (!mScroller.isFinished() || mScrollHeight == 0) {
            // do nothing while the panel is scrolling,
            // or while the panel height is still zero.
            return;
        }

        // Pulled down means offset 0, so the delta is +height to hide the panel again; otherwise
        // -height reveals it, e.g. from 120 to 0 over 400 ms.
        mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), 0, mIsPulledDown ? mScrollHeight : -mScrollHeight, SCROLL_TIME);
        mScrollIcon.startAnimation(mIsPulledDown ? mLeftHandedRotateAnimation : mRightHandedRotateAnimation);
        mIsPulledDown = !mIsPulledDown;
        invalidate();
    }
}
