/*
 * Adds only the context constructor, so instances are made in code; inflating from XML needs a
 * constructor that takes an AttributeSet.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.widget.TextView;

/**
 * Text view of the now playing bar that scrolls a long title.
 */
public class NowPlayingBarMarqueeTextView extends TextView {

    public NowPlayingBarMarqueeTextView(Context context) {
        super(context);
    }
}
