/*
 * Writes bookmarks to HistoryProvider.BOOKMARKS_URI through a ContentResolver, matching rows by
 * exact url. addBookmark acts as an insert-or-update on the title. updateBookmarkFavicon stores
 * ImageUtil's byte-array form of the favicon on the rows under either of two URLs. Neither method
 * keeps any state of its own.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;

import com.draratro.seconddisplay.util.ImageUtil;

/**
 * The app's own bookmarks, a table of HistoryProvider: url, title and favicon (PNG bytes) each.
 */
public class Bookmarks {

	/** The columns of a bookmark. */
	static final String[] PROJECTION = new String[] { "_id", "url", "title", "favicon_byte" };

	/**
	 * Bookmarks the page; a page already bookmarked takes the new title.
	 */
	public static void addBookmark(ContentResolver cr, String url, String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		// The update runs first. If it matched no row (a count of 0), the same values plus url are
		// inserted, so adding a page twice leaves one row with the later title.
		if (cr.update(HistoryProvider.BOOKMARKS_URI, values, "url = ?", new String[] { url }) == 0) {
			values.put("url", url);
			cr.insert(HistoryProvider.BOOKMARKS_URI, values);
		}
	}

	/**
	 * Sets the favicon of the bookmarks whose URL is originalUrl (may be null) or url.
	 */
	public static void updateBookmarkFavicon(ContentResolver cr, String originalUrl, String url,
			Bitmap favicon) {
		ContentValues values = new ContentValues();
		values.put("favicon_byte", ImageUtil.bitmapToByteArray(favicon));
		// Both URLs are tried, so a bookmark stored under either address gets the icon. A null URL
		// is skipped rather than matched.
		for (String pageUrl : new String[] { originalUrl, url }) {
			if (pageUrl != null) {
				cr.update(HistoryProvider.BOOKMARKS_URI, values, "url = ?", new String[] { pageUrl });
			}
		}
	}
}
