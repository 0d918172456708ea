/*
 * Inflates the dialog's title-bar layout into this frame once and keeps the title, subtitle, close
 * and back views it finds there. Callers prepare both buttons with initButton, giving each its
 * text and click listener, and then choose the visible one with showButton. The two buttons never
 * show together, because showButton makes one VISIBLE and the other GONE. setTitle and setSubtitle
 * change only text.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * Title bar of the related-action dialog with a title, a subtitle and a close or back button.
 */
public class RelatedActionDialogTitleBar extends FrameLayout {

    /**
     * The buttons of the title bar.
     */
    public enum ButtonType {
        CLOSE,
        BACK
    }

    private final TextView mTitleView;
    private final TextView mSubtitleView;
    private final TextView mCloseButton;
    private final TextView mBackButton;

    /**
     * This two-argument constructor is the one layout inflation calls, so the bar can be declared
     * in XML. The child views are looked up a single time and kept final.
     */
    public RelatedActionDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.related_action_dialog_title_bar, this);
        mTitleView = (TextView) findViewById(R.id.action_dialog_title_maintitle);
        mSubtitleView = (TextView) findViewById(R.id.action_dialog_title_subtitle);
        mCloseButton = (TextView) findViewById(R.id.action_dialog_title_btn_close);
        mBackButton = (TextView) findViewById(R.id.action_dialog_title_btn_back);
    }

    /**
     * Works on either button whether or not it is showing, so both can be set up in advance and
     * swapped later with showButton.
     */
    public void initButton(ButtonType type, String text, View.OnClickListener listener) {
        TextView button = button(type);
        button.setText(text);
        button.setOnClickListener(listener);
    }

    /** Shows the button of that type in place of the other. */
    public void showButton(ButtonType type) {
        mCloseButton.setVisibility(type == ButtonType.CLOSE ? VISIBLE : GONE);
        mBackButton.setVisibility(type == ButtonType.BACK ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        mSubtitleView.setText(subtitle);
    }

    /**
     * Any type other than CLOSE maps to the back button.
     */
    private TextView button(ButtonType type) {
        return type == ButtonType.CLOSE ? mCloseButton : mBackButton;
    }
}
