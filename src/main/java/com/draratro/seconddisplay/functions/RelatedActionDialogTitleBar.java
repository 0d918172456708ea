package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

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

    public RelatedActionDialogTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initButton(ButtonType type, String text, View.OnClickListener listener) {
        throw new UnsupportedOperationException();
    }

    public void showButton(ButtonType type) {
        throw new UnsupportedOperationException();
    }

    public void setTitle(String title) {
        throw new UnsupportedOperationException();
    }

    public void setSubtitle(String subtitle) {
        throw new UnsupportedOperationException();
    }
}
