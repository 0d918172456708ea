package com.draratro.seconddisplay.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class SystemUtil {

	private static final int VERSION_CODES_HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;
	private static final int VERSION_CODES_JELLYBEAN = Build.VERSION_CODES.JELLY_BEAN;

	// Is this Android version newer than Honeycomb?
	public static boolean isNewerThanHoneyComb() {
		// True on API level 11 and above, so Honeycomb itself counts as newer.
		return Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB;
	}

	// Delete the cookie
	public static void clearCookie(Context context) {
		// The sync manager is created before CookieManager is used, because older WebView builds
		// require it to exist first.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	// Is this Android version newer than Jelly Bean?
	public static boolean isNewerThanJellyBean() {
		// True on API level 16 and above, so Jelly Bean itself counts.
		return Build.VERSION.SDK_INT >= VERSION_CODES_JELLYBEAN;
	}

}
