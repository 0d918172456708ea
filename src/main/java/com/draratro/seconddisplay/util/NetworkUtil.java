/*
 * Static helpers around URLs: checks and normalisation built on URLUtil, intents that open a URL
 * in a browser or offer it for sharing, and a scaled snapshot of a WebView.
 */
package com.draratro.seconddisplay.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.draratro.seconddisplay.common.log.DevLog;

import java.util.Locale;

/**
 * URL helpers, and starting the browser or the share chooser for a URL.
 */
public class NetworkUtil {

	private static final String LOG_TAG = NetworkUtil.class.getSimpleName();

	/**
	 * Tells whether url is an http or https URL; false for null.
	 */
	public static boolean isNetworkUrl(String url) {
		return URLUtil.isNetworkUrl(url);
	}

	/**
	 * Tells whether url names a page that is on the phone itself (about:, file: and asset URLs);
	 * false for null.
	 */
	public static boolean isLocalUrl(String url) {
		return URLUtil.isAboutUrl(url) || URLUtil.isFileUrl(url);
	}

	/**
	 * The URL without surrounding blanks and with its scheme in lower case, e.g. " HTTP://a.b/C"
	 * gives "http://a.b/C".
	 */
	public static String fixUrl(String url) {
		String fixed = url.trim();
		int colon = fixed.indexOf(':');
		// Text with no colon, or with one at the start, is returned only trimmed. For "Host:80"
		// the part before the colon is lowered, giving "host:80".
		if (colon > 0) {
			// Locale.US keeps the lowering independent of the device language.
			fixed = fixed.substring(0, colon).toLowerCase(Locale.US) + fixed.substring(colon);
		}
		return fixed;
	}

	/**
	 * Opens url in a browser app.
	 */
	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			DevLog.w(LOG_TAG, "no browser for " + url);
		}
	}

	/**
	 * Shares url and title, with the favicon, through a chooser titled chooserTitle. The extras
	 * are those the app's own share entry reads.
	 */
	public static void shareUrl(Activity activity, String url, String title, Bitmap favicon, String chooserTitle) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, url);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Bitmap is Parcelable, so it travels in the intent as an extra.
		send.putExtra("share_favicon", favicon);
		activity.startActivity(Intent.createChooser(send, chooserTitle));
	}

	/**
	 * Returns a width x height screenshot of the page in webView: its top, scaled to the width.
	 */
	public static Bitmap createScreenshot(WebView webView, int width, int height) {
		Bitmap screenshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A view that has not been laid out leaves the bitmap blank, which also avoids dividing by
		// zero.
		if (webView.getWidth() > 0) {
			Canvas canvas = new Canvas(screenshot);
			float scale = (float) width / webView.getWidth();
			canvas.scale(scale, scale);
			// View.draw does not apply the view's own scroll, so shifting back by it puts the
			// scrolled-to part at the bitmap's top-left. Example: a 1080-wide view and a width of
			// 270 give a scale of 0.25, so a height of 200 covers 800 page pixels.
			canvas.translate(-webView.getScrollX(), -webView.getScrollY());
			webView.draw(canvas);
		}
		return screenshot;
	}
}
