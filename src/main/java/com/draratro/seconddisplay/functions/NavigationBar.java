/*
 * A title bar with an animated title, a subtitle, left and right text buttons, a right image
 * button that shares the right slot with the right text button, a plain image button and a
 * progress spinner. onMeasure keeps the title centred by padding the title frame on both sides by
 * the widest visible side element plus margins. When a text or image button is cleared with
 * animation, its GONE is posted on a handler with the button view as token. A later set with
 * content cancels that pending hide.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.ui.ImageAnimator;
import com.draratro.seconddisplay.ui.TextAnimator;
import com.draratro.seconddisplay.view.R;

public class NavigationBar extends RelativeLayout {

	public enum ButtonPlace {
		LEFT, RIGHT
	}

	private final LinearLayout mTitleFrame;
	private final TextAnimator mTitleView;
	private final TextView mSubtitleView;
	private final TextAnimator mLeftButton;
	private final TextAnimator mRightButton;
	private final ImageAnimator mRightImageButton;
	private final ImageView mImageButton;
	private final ProgressBar mProgressBar;
	private final int mButtonMargin;
	private int mMaxButtonWidth;
	/**
	 * A Handler made with no arguments runs on the looper of the thread that builds the view, and
	 * takes the delayed visibility changes.
	 */
	private Handler mHandler = new Handler();

	public NavigationBar(Context context) {
		this(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.navigation_bar, this);

		mTitleFrame = (LinearLayout) findViewById(R.id.navibar_title_frame);
		mTitleView = (TextAnimator) findViewById(R.id.navibar_title);
		mTitleView.setSelected(true);

		mSubtitleView = (TextView) findViewById(R.id.navibar_subtitle);

		mLeftButton = (TextAnimator) findViewById(R.id.navibar_btn_left);
		mRightButton = (TextAnimator) findViewById(R.id.navibar_btn_right);
		mRightImageButton = (ImageAnimator)findViewById(R.id.navibar_img_btn_right);
		mImageButton = (ImageView) findViewById(R.id.navibar_btn_img);
		mProgressBar = (ProgressBar) findViewById(R.id.navibar_progress);

		Resources res = context.getResources();
		// The sum of the outer and inner margins is added once to each side's padding.
		mButtonMargin = res.getDimensionPixelSize(R.dimen.navibar_btn_outer_margin)
		        + res.getDimensionPixelSize(R.dimen.navibar_btn_inner_margin);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measure runs first so that the children's measured widths below are current.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int leftWidth, rightWidth, rightImageWidth, imageWidth, progressWidth;

		if (mLeftButton.getVisibility() == View.VISIBLE) {
			// The width of the animator's current child is used, not the animator's own.
			leftWidth = mLeftButton.getCurrentView().getMeasuredWidth();
		} else {
			leftWidth = 0;
		}

		if (mRightButton.getVisibility() == View.VISIBLE) {
			rightWidth = mRightButton.getCurrentView().getMeasuredWidth();
		} else {
			rightWidth = 0;
		}

		if (mRightImageButton.getVisibility() == View.VISIBLE) {
			rightImageWidth = mRightImageButton.getMeasuredWidth();
		} else {
			rightImageWidth = 0;
		}

		if (mImageButton.getVisibility() == View.VISIBLE) {
			imageWidth = mImageButton.getMeasuredWidth();
		} else {
			imageWidth = 0;
		}

		if (mProgressBar.getVisibility() == View.VISIBLE) {
			// The progress bar counts by its parent container's width.
			progressWidth = ((ViewGroup) mProgressBar.getParent()).getMeasuredWidth();
		} else {
			progressWidth = 0;
		}

		// Example: the left button is 120 and the right 80, the others are hidden, and the margins
		// are 16 and 8. That gives 120 + 24 = 144 of padding on both sides, so the title stays
		// centred even with a button on one side only.
		int maxButtonWidth = Math.max(Math.max(Math.max(leftWidth, rightWidth), rightImageWidth), Math.max(imageWidth, progressWidth)) + mButtonMargin;

		// Padding is reset only on a change, because setPadding asks for a new layout.
		if (maxButtonWidth != mMaxButtonWidth) {
			mMaxButtonWidth = maxButtonWidth;
			mTitleFrame.setPadding(maxButtonWidth, 0, maxButtonWidth, 0);
		}
	}


	public void setTitle(CharSequence title) {
		setTitle(title, false);
	}

	public void setTitle(CharSequence title, boolean show) {
		mTitleView.setText(title, show);
	}

	public void setTitleEllipsize(TextUtils.TruncateAt where) {
		mTitleView.setEllipsize(where);
	}

	private void setSubtitle(CharSequence subtitle) {
		mSubtitleView.setText(subtitle);
	}

	/**
	 * Demo devices get a different subtitle colour.
	 */
	public void setSubtitle(CharSequence subtitle, boolean isDemoDevice){
	    if(isDemoDevice){
	        mSubtitleView.setTextColor(getResources().getColor(R.color.demo_title));
	    }else{
	        mSubtitleView.setTextColor(getResources().getColor(R.color.sub_title));
	    }
	    setSubtitle(subtitle);
	}

	/**
	 * With show false, a null text hides the button at once.
	 */
	public void setButton(ButtonPlace where, CharSequence text, View.OnClickListener listener) {
		setButton(where, text, listener, false);
	}

	/**
	 * Choosing RIGHT hides the right image button at once, since both use the same slot.
	 */
	public void setButton(ButtonPlace where, CharSequence text, View.OnClickListener listener,boolean show) {
		TextAnimator view;

		switch (where) {
		case LEFT:
			view = mLeftButton;
			break;
		case RIGHT:
			view = mRightButton;
			mRightImageButton.setVisibility(GONE);
			break;
		default:
			return;
		}

		if (text != null) {
			// Cancels any delayed GONE still pending for this button, so it cannot hide the new
			// text.
			mHandler.removeCallbacksAndMessages(view);
			view.setVisibility(View.VISIBLE);
			view.setText(text,show);
			view.setOnClickListener(listener);
		} else {
			// When show is true, GONE is delayed by the out-animation duration so the outgoing
			// text can animate; new text cancels it. The click listener is cleared at once.
			view.setText("",show);
			if(show){
				setVisibilityDelayed(view,View.GONE,view.getOutAnimation().getDuration());
			}else{
				view.setVisibility(View.GONE);
			}
			view.setOnClickListener(null);
		}
	}

    /**
     * Only RIGHT is handled, and it hides the right text button. A resId of 0 clears the button,
     * which follows the same delayed-hide rule as the text buttons.
     */
    public void setImageButton(ButtonPlace where,int resId,
            View.OnClickListener listener,boolean show){
            ImageAnimator view;
            switch (where) {
            case RIGHT:
                view = mRightImageButton;
                mRightButton.setVisibility(GONE);
                break;
            default:
                return;
            }

            if (resId != 0) {
                // Cancels a pending delayed GONE posted with this view as token.
                mHandler.removeCallbacksAndMessages(view);
                view.setVisibility(View.VISIBLE);
                view.setImage(resId,show);
                view.setOnClickListener(listener);
            } else {
                view.setImage(0,show);
                if(show){
                    setVisibilityDelayed(view,View.GONE,view.getOutAnimation().getDuration());
                }else{
                    view.setVisibility(View.GONE);
                }
                view.setOnClickListener(null);
            }
        }

	/**
	 * The view is the token, so removeCallbacksAndMessages(view) can cancel this. The time uses
	 * uptimeMillis to match the handler's clock. For example, a 300 ms out-animation makes the
	 * view GONE 300 ms from now.
	 */
	private void setVisibilityDelayed(final View v, final int visibility, final long delayMillis) {
		mHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(visibility);
			}
		}, v, SystemClock.uptimeMillis() + delayMillis);
	}

	/**
	 * Clearing sets this button INVISIBLE with no animation or delay. onMeasure counts only
	 * visible elements, so the padding can shrink.
	 */
	public void setImageButton(int resId, View.OnClickListener listener) {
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

	/**
	 * GONE takes the spinner out of the layout. If it was the widest element, the next measure
	 * narrows the title padding.
	 */
	public void hideProgress() {
		mProgressBar.setVisibility(View.GONE);
	}

	public boolean isShowingProgress() {
		return mProgressBar.getVisibility() == View.VISIBLE;
	}
}
