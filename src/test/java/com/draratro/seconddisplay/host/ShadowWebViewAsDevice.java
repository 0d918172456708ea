/*
 * Extends Robolectric's WebView shadow so that page moves have effects. loadUrl records the URL
 * and pushes it onto the shadow's history. goBack and goForward move only when that history allows
 * it. Each load, successful move or reload posts showPage to the main looper, which tells the
 * WebViewClient set at that point of a start and a finish. stopLoading only prints.
 */
package com.draratro.seconddisplay.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start host's WebView goes from page to page as a device's does, though it fetches none: a
 * loaded page joins its history, which Back and Forward move in, its client hears each page start
 * and finish, and a reload or a stop prints a line. Robolectric's own WebView only records the
 * URLs it is asked to load.
 */
@Implements(WebView.class)
public class ShadowWebViewAsDevice extends ShadowWebView {

    @RealObject
    private WebView mWebView;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        // Pushed after super, so the last loaded URL and the history's current entry stay in step,
        // and Back returns to the load before this one.
        pushEntryToHistory(url);
        showPage();
    }

    @Implementation
    @Override
    protected void goBack() {
        // At the first entry nothing moves and no callbacks follow; goForward behaves the same way
        // at the last entry.
        if (canGoBack()) {
            super.goBack();
            showPage();
        }
    }

    @Implementation
    @Override
    protected void goForward() {
        if (canGoForward()) {
            super.goForward();
            showPage();
        }
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        System.out.println("(page reloads: " + getUrl() + ")");
        showPage();
    }

    @Implementation
    protected void stopLoading() {
        System.out.println("(page stops loading: " + getUrl() + ")");
    }

    /** The client hears the page start and finish, after the call, as on a device. */
    private void showPage() {
        // Captured now, so a move made before the post runs doesn't change the URL this notice
        // reports.
        final String url = getUrl();
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            // With no client set when the post runs, the notice is dropped.
            if (client != null) {
                client.onPageStarted(mWebView, url, null);
                client.onPageFinished(mWebView, url);
            }
        });
    }
}
