/*
 * Builds a frame that inflates the dialog's policy layout, lets a PIMWebViewSetter made with the
 * caller's listener set up the WebView found there, and only then loads the given URL into it.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.draratro.seconddisplay.view.R;

/**
 * Shows the privacy policy page at the given URL inside the related-action dialog.
 */
public class RelatedActionDialogPimLayout extends FrameLayout {

    public RelatedActionDialogPimLayout(Context context, String url,
            PIMWebViewSetter.OnPageFinishedListener listener) {
        super(context);
        inflate(context, R.layout.related_action_dialog_pim_layout, this);
        WebView webView = (WebView) findViewById(R.id.related_action_dialog_pim_webview);
        // Applied before loadUrl so the setter's configuration is already on the view when loading
        // begins.
        new PIMWebViewSetter(listener).apply(webView);
        webView.loadUrl(url);
    }
}
