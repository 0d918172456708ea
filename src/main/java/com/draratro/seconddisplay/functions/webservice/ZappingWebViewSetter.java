/*
 * Configures a WebView for a zapping page: no zoom controls or focus, overlay scrollbars, and a
 * JavaScript bridge named AndroidWebView that lets the page drive history navigation. Its chrome
 * client turns non-empty JavaScript alerts into toasts. Its view client sends URLs starting with
 * external: to another app and loads all other links in the same view. It also replaces failed
 * network loads with a bundled error page that carries the failing URL.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draratro.seconddisplay.common.log.DevLog;

import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Set initial settings of WebView object and its subordinate objects.
 **/
public class ZappingWebViewSetter extends PlaneWebViewSetter {

	/**
	 * This class is object to be connected to JavaScript. The page calls it on a thread of its
	 * own; the WebView is used on its own thread.
	 */
	private class AndroidWebView {
		private final WebView mWebView;
		
		/**
		 * constructor of this class.
		 * @param webView the WebView object to be linked to JavaScript object.
		 */
		public AndroidWebView(WebView webView) {
			mWebView = webView;
		}
		
		/**
		 * Go back function for JavaScript.
		 */
		@JavascriptInterface
		public void goBack() {
			DevLog.i(mLogTag, "AndroidWebView: goBack");
			// JavaScript calls arrive off the WebView's thread, so navigation is posted to that
			// thread instead of run here.
			mWebView.post(new Runnable() {
				public void run() {
					mWebView.goBack();
				}
			});
		}
		
		/**
		 * Go forward function for JavaScript.
		 */
		@JavascriptInterface
		public void goForward() {
			DevLog.i(mLogTag, "AndroidWebView: goForward");
			mWebView.post(new Runnable() {
				public void run() {
					mWebView.goForward();
				}
			});
		}
		
		/**
		 * Check whether we can go back with JavaScript.
		 * @return true if we can go back.
		 */
		@JavascriptInterface
		public boolean canGoBack() {
			boolean ret = onWebViewThread(true);
			DevLog.i(mLogTag, "AndroidWebView: canGoBack = " + ret);
			return ret;
		}
		
		/**
		 * Check whether we can go forward with JavaScript.
		 * @return true if we can go forward.
		 */
		@JavascriptInterface
		public boolean canGoForward() {
			boolean ret = onWebViewThread(false);
			DevLog.i(mLogTag, "AndroidWebView: canGoForward = " + ret);
			return ret;
		}

		/**
		 * Asks the WebView on its thread whether it can go back (else forward), and waits.
		 */
		private boolean onWebViewThread(final boolean back) {
			// The FutureTask runs on the WebView's thread through post, while this bridge thread
			// blocks in get until the answer is ready.
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() {
					return back ? mWebView.canGoBack() : mWebView.canGoForward();
				}
			});
			mWebView.post(task);
			try {
				return task.get();
			} catch (InterruptedException e) {
				// Restores the interrupt flag and reports that navigation is not possible.
				Thread.currentThread().interrupt();
				return false;
			} catch (ExecutionException e) {
				// A failure inside the check is also reported as false.
				return false;
			}
		}
	}
	
	/**
	 * Constructor of this object.
	 * @param context the context of the app.
	 * @param webControlBar the object of the control bar of the Web View.
	 * @param progressBar the object of the progressbar.
	 */
	public ZappingWebViewSetter(Context context, WebControlBar webControlBar, ProgressBar progressBar) {
		super(context, webControlBar, progressBar);
	}
	
	@Override
	protected void applyWebSettings(WebSettings settings) {
		super.applyWebSettings(settings);
		settings.setBuiltInZoomControls(false);
		settings.setLightTouchEnabled(false);
	}

	@Override
	protected void applyViewSettings(WebView webView) {
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		// Pages reach this bridge as the global JavaScript object AndroidWebView, for example
		// AndroidWebView.canGoBack().
		webView.addJavascriptInterface(new AndroidWebView(webView), "AndroidWebView");
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new ZappingWebViewClient();
	}
	@Override
	protected WebChromeClient createWebChromeClient() {
		return new ZappingWebChromeClient();
	}

	protected class ZappingWebChromeClient extends PlaneWebChromeClient {
		protected static final int TOAST_DURATION = Toast.LENGTH_LONG;

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			boolean ret = false;
			// An empty message is not handled here; the method returns false, leaving the
			// WebView's default alert handling in place.
			if (message.length() != 0) {
				ret = true;
				// Confirming closes the page's blocking alert at once, so the page continues while
				// the toast shows.
				result.confirm();
				// The message is parsed as HTML, so markup in it appears as formatting in the
				// toast.
				Spanned msg = Html.fromHtml(message);
				Toast.makeText(mContext.getApplicationContext(), msg,
						TOAST_DURATION).show();
				DevLog.d(mLogTag, message);
			}
			return ret;
		}
	}
	protected class ZappingWebViewClient extends PlaneWebViewClient {
		protected static final String PREFIX_EXTERNAL = "external:";
		protected static final String ERROR_PAGE_QUERY = "file:///android_asset/btv_zapping/error.html?url=";
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			DevLog.d(mLogTag, "shouldOverrideUrlLoading URL : " + url);
			boolean ret;
			// A URL such as external:geo:0,0 loses its nine-character prefix, and geo:0,0 is
			// handed to ACTION_VIEW; if no app handles it, only a warning is logged.
			if (url != null && url.startsWith(PREFIX_EXTERNAL)) {
	            view.stopLoading();
				// Another app opens it; this page stays.
				ret = true;
	            try {
	                DevLog.i(mLogTag, "intent ACTION_VIEW");
	                String ext_url = url.substring(PREFIX_EXTERNAL.length());
	                Uri uri = Uri.parse(ext_url);
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                mContext.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	                DevLog.w(mLogTag, "shouldOverrideUrlLoading ActivityNotFoundException");
	            }
			} else {
				// Every other link is loaded in this same view, and returning true keeps the
				// WebView from loading it a second time.
				view.loadUrl(url);
				ret = true;
			}
			return ret;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			DevLog.d(mLogTag, "onReceivedError " + failingUrl + " " + errorCode + " " + description);
			if (failingUrl == null) {
				return;
			}
			// File URLs, which include the bundled error page, are left alone, so a failing error
			// page cannot trigger itself again in a loop.
			if (failingUrl.startsWith("file")) {
				return;
			}
			view.stopLoading();
			final String url = URLEncoder.encode(failingUrl);
			view.loadUrl(ERROR_PAGE_QUERY + url);
		}
	}
}
