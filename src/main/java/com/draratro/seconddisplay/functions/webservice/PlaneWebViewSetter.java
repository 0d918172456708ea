package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Plain web view setup tied to a control bar and a progress bar; subclasses adjust each step.
 */
public class PlaneWebViewSetter implements WebViewSetter {

	protected final String mLogTag = getClass().getSimpleName();
	protected final Context mContext;
	private final WebControlBar mWebControlBar;
	private final ProgressBar mProgressBar;

	/**
	 * Web view client of the plain setup.
	 */
	protected class PlaneWebViewClient extends WebViewClient {
	}

	/**
	 * Chrome client of the plain setup.
	 */
	protected class PlaneWebChromeClient extends WebChromeClient {
	}

	public PlaneWebViewSetter(Context context, WebControlBar webControlBar, ProgressBar progressBar) {
		mContext = context;
		mWebControlBar = webControlBar;
		mProgressBar = progressBar;
	}

	@Override
	public void apply(WebView webView) {
		throw new UnsupportedOperationException();
	}

	protected void applyWebSettings(WebSettings settings) {
		throw new UnsupportedOperationException();
	}

	protected void applyViewSettings(WebView webView) {
		throw new UnsupportedOperationException();
	}

	protected WebViewClient createWebViewClient() {
		return new PlaneWebViewClient();
	}

	protected WebChromeClient createWebChromeClient() {
		return new PlaneWebChromeClient();
	}
}
