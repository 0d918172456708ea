package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Shows the privacy policy page at the given URL inside the related-action dialog.
 */
public class RelatedActionDialogPimLayout extends FrameLayout {

    public RelatedActionDialogPimLayout(Context context, String url,
            PIMWebViewSetter.OnPageFinishedListener listener) {
        super(context);
    }
}
