package com.draratro.seconddisplay.functions.catchthrow;

import android.content.ContentResolver;
import android.graphics.Bitmap;

/**
 * Bookmark store helpers used by the Catch & Throw browser.
 */
public class Bookmarks {

	/**
	 * Sets the favicon of the bookmarks whose URL is originalUrl (may be null) or url.
	 */
	public static void updateBookmarkFavicon(ContentResolver cr, String originalUrl, String url,
			Bitmap favicon) {
		throw new UnsupportedOperationException();
	}
}
