/*
 * Title bar for the help dialog: a scrolling main title and a subtitle, flanked by a left and a
 * right text button. The constructor inflates the layout and adds two margin dimensions together.
 * onMeasure then pads the title frame on both sides by the width of the wider visible button plus
 * that margin, so the title stays centred whichever buttons are shown. setButton shows or hides a
 * button, and the next measure pass picks up the new width.
 */
package com.draratro.seconddisplay.util.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.ui.TextAnimator;
import com.draratro.seconddisplay.view.R;

public class HelpDialogTitleBar extends RelativeLayout {

    public enum ButtonPosition {
        LEFT, RIGHT
    };

    private final LinearLayout mTitleFrame;
    private final TextAnimator mTitleView;
    private final TextView mSubtitleView;
    private final TextView mLeftButton;
    private final TextView mRightButton;

    /**
     * Outer plus inner button margin in pixels, added to the button width when the title frame is
     * padded.
     */
    private final int mButtonMargin;

    /**
     * Last padding applied to the title frame. It starts at zero, so the first measure sets the
     * padding unless the total is also zero.
     */
    private int mMaxButtonWidth;

    public HelpDialogTitleBar(Context context) {
        this(context, null);
    }

    public HelpDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initialize views.
        inflate(context, R.layout.help_dialog_title_bar, this);
        mTitleFrame = (LinearLayout)findViewById(R.id.help_dialog_title_frame);
        mTitleView = (TextAnimator)findViewById(R.id.help_dialog_title_maintitle);
        // Set true on TextAnimator setting to scroll by animation.
        mTitleView.setSelected(true);
        mSubtitleView = (TextView)findViewById(R.id.help_dialog_title_subtitle);
        mLeftButton = (TextView)findViewById(R.id.help_dialog_title_btn_left);
        mRightButton = (TextView)findViewById(R.id.help_dialog_title_btn_right);

        // for Title layout
        Resources res = context.getResources();
        int outer_margin = res.getDimensionPixelSize(R.dimen.navibar_btn_outer_margin);
        int inner_margin = res.getDimensionPixelSize(R.dimen.navibar_btn_inner_margin);
        mButtonMargin = outer_margin + inner_margin;
        // padding is set in onMeasure.
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // change MarginLayout according to button size.
        int backbtnWidth = (mLeftButton.getVisibility() == VISIBLE)? mLeftButton.getMeasuredWidth() : 0;
        int optionbtnWidth = (mRightButton.getVisibility() == VISIBLE)? mRightButton.getMeasuredWidth() : 0;
        int maxBtnWidth = Math.max(backbtnWidth, optionbtnWidth) + mButtonMargin;
        // The result is compared with the cached width, so the frame's padding is only touched
        // when it changes; setPadding then asks for a new layout, in which the padding takes
        // effect.
        if (maxBtnWidth != mMaxButtonWidth) {
            mMaxButtonWidth = maxBtnWidth;
            mTitleFrame.setPadding(mMaxButtonWidth, 0, mMaxButtonWidth, 0);
        }
    }

    /**
     * Set Title.
     * @param text Title text
     */
    public void setTitle(CharSequence text) {
        mTitleView.setText(text, true);
    }

    /**
     * Set Title Ellipsize.
     * @param where Position of text Effect. (START, MIDDLE, END)
     */
    public void setTitleEllipsize(TextUtils.TruncateAt where) {
        mTitleView.setEllipsize(where);
    }

    /**
     * Set Subtitle.
     * @param text  Subtitle text
     */
    public void setSubtitle(CharSequence text) {
        mSubtitleView.setText(text);
    }

    /**
     * Set button for NaviBar.
     * @param type  left/right
     * @param text  button title.
     * @param listener  onClickListener
     */
    public void setButton(ButtonPosition type, CharSequence text, View.OnClickListener listener) {
        TextView targetButton = null;

        // Any position other than LEFT or RIGHT returns without changing anything.
        switch (type) {
            case LEFT:
                targetButton = mLeftButton;
                break;
            case RIGHT:
                targetButton = mRightButton;
                break;
            default:
                return;
        }

        // Null counts as empty. The button becomes INVISIBLE rather than GONE, so it keeps its
        // place in the layout, while onMeasure ignores its width; its listener is removed so a
        // hidden button can't fire.
        if (TextUtils.isEmpty(text)) {
            targetButton.setText("");
            targetButton.setOnClickListener(null);
            targetButton.setVisibility(INVISIBLE);
        } else {
            targetButton.setText(text);
            targetButton.setOnClickListener(listener);
            targetButton.setVisibility(VISIBLE);
        }
    }

}
