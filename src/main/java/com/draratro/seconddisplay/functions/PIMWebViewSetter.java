/*
 * Configures a WebView for the privacy policy page and turns the load outcome into a single
 * boolean. apply turns off built-in zoom and installs a client with a failure flag. The client
 * clears the flag when a page starts, raises it on a reported error, and passes its inverse to the
 * listener when the page finishes.
 */
package com.draratro.seconddisplay.functions;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.webservice.WebViewSetter;

/**
 * Sets up the web view that shows the privacy policy page: the page stays in the view, and the
 * listener is told when it has finished loading and whether it loaded.
 */
public class PIMWebViewSetter implements WebViewSetter {

    private static final String LOG_TAG = PIMWebViewSetter.class.getSimpleName();

    /**
     * Told when the privacy policy page has finished loading, and whether it loaded.
     */
    public interface OnPageFinishedListener {
        void onPageFinished(boolean state);
    }

    private final OnPageFinishedListener mListener;

    public PIMWebViewSetter(OnPageFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public void apply(WebView webView) {
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            /** Whether the page being loaded failed. */
            private boolean mFailed;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Resetting here keeps an earlier failed load from marking a later good load as
                // failed.
                mFailed = false;
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                DevLog.w(LOG_TAG, "error " + errorCode + " " + description + ": " + failingUrl);
                mFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DevLog.d(LOG_TAG, "onPageFinished: " + url + (mFailed ? " (failed)" : ""));
                // Relies on the error callback arriving before this one for the same load; the
                // flag belongs to the client, so each apply starts fresh.
                mListener.onPageFinished(!mFailed);
            }
        });
    }
}
