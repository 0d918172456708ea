/*
 * Inflates demoplayer_bar into itself and exposes its single text button. setButton with text
 * shows the button with that label and click listener; null text blanks the label, removes the
 * button from the layout with GONE and drops the listener.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

public class DemoPlayerBar extends RelativeLayout {
    private final TextView mTextButton;

    public DemoPlayerBar(Context context) {
        // Delegates with null attributes so both constructors inflate the same layout.
        this(context, null);
    }

    public DemoPlayerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.demoplayer_bar, this);
        mTextButton = (TextView) this.findViewById(R.id.demoplayer_btn);
    }

    public void setButton(CharSequence text, OnClickListener listener) {
        if (text != null) {
            mTextButton.setVisibility(View.VISIBLE);
            mTextButton.setText(text);
            mTextButton.setOnClickListener(listener);
        } else {
            mTextButton.setText("");
            mTextButton.setVisibility(View.GONE);
            mTextButton.setOnClickListener(null);
        }
    }
}
