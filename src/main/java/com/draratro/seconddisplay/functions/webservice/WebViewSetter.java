/*
 * Single hook through which a web function configures a WebView.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.webkit.WebView;

/**
 * Applies the settings and clients of a web function to a WebView.
 */
public interface WebViewSetter {
	void apply(WebView webView);
}
