package com.draratro.seconddisplay.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * URL helpers, and starting the browser or the share chooser for a URL.
 */
public class NetworkUtil {

	public static boolean isNetworkUrl(String url) {
		throw new UnsupportedOperationException();
	}

	public static boolean isLocalUrl(String url) {
		throw new UnsupportedOperationException();
	}

	public static String fixUrl(String url) {
		throw new UnsupportedOperationException();
	}

	public static void openBrowser(Context context, String url) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Shares url and title, with the favicon, through a chooser titled chooserTitle.
	 */
	public static void shareUrl(Activity activity, String url, String title, Bitmap favicon, String chooserTitle) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a width x height screenshot of the page in webView.
	 */
	public static Bitmap createScreenshot(WebView webView, int width, int height) {
		throw new UnsupportedOperationException();
	}
}
