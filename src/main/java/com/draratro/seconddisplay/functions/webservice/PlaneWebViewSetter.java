/*
 * Configures a WebView for a web function and keeps two outside widgets in step with it. apply
 * sets the web settings, then the view settings, then installs a view client and a chrome client
 * made by the factory methods. The view client enables the control bar's back and forward buttons
 * from the view's history, and the chrome client drives the progress bar. The inner clients are
 * non-static, so they reach the bar and the progress bar held here. A subclass changes any step by
 * overriding the protected methods.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draratro.seconddisplay.common.log.DevLog;

/**
 * Plain web view setup tied to a control bar and a progress bar; subclasses adjust each step.
 */
public class PlaneWebViewSetter implements WebViewSetter {

	/**
	 * Taken from the runtime class, so a subclass's log lines carry the subclass's name.
	 */
	protected final String mLogTag = getClass().getSimpleName();
	protected final Context mContext;
	private final WebControlBar mWebControlBar;
	private final ProgressBar mProgressBar;

	/**
	 * Web view client of the plain setup: the bar's back and forward buttons follow the page's
	 * history at each page start and finish.
	 */
	protected class PlaneWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DevLog.d(mLogTag, "onPageStarted: " + url);
			super.onPageStarted(view, url, favicon);
			// Run at both start and finish, so the buttons are set again once the load completes,
			// whatever the history showed when it began.
			updateControlBar(view);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			DevLog.d(mLogTag, "onPageFinished: " + url);
			super.onPageFinished(view, url);
			updateControlBar(view);
		}
	}

	/**
	 * Chrome client of the plain setup: the progress bar shows while a page loads.
	 */
	protected class PlaneWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mProgressBar.setProgress(newProgress);
			// Example: 45 sets the bar to 45 and shows it; 100 hides it with GONE, so it takes no
			// space.
			mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	public PlaneWebViewSetter(Context context, WebControlBar webControlBar, ProgressBar progressBar) {
		mContext = context;
		mWebControlBar = webControlBar;
		mProgressBar = progressBar;
	}

	/**
	 * Applies the settings, then the view settings, then the two clients.
	 */
	@Override
	public void apply(WebView webView) {
		applyWebSettings(webView.getSettings());
		applyViewSettings(webView);
		webView.setWebViewClient(createWebViewClient());
		webView.setWebChromeClient(createWebChromeClient());
	}

	/**
	 * Scripts on; pages laid out at their own width, which the user can zoom.
	 */
	protected void applyWebSettings(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * The page takes focus, for its text fields; its scroll bars lie over it.
	 */
	protected void applyViewSettings(WebView webView) {
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Only BACK and FORWARD follow the history; the reload and cancel buttons keep whatever state
	 * they had.
	 */
	private void updateControlBar(WebView view) {
		mWebControlBar.setEnabled(WebControlBar.WebActionType.BACK, view.canGoBack());
		mWebControlBar.setEnabled(WebControlBar.WebActionType.FORWARD, view.canGoForward());
	}

	protected WebViewClient createWebViewClient() {
		return new PlaneWebViewClient();
	}

	protected WebChromeClient createWebChromeClient() {
		return new PlaneWebChromeClient();
	}
}
