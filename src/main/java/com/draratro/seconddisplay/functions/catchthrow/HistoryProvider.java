package com.draratro.seconddisplay.functions.catchthrow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider of the Catch & Throw history, one row per caught (type 0) or thrown (type 1)
 * page.
 */
public class HistoryProvider extends ContentProvider {

	/** The history table; the authority is the one declared in the manifest. */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.draratro.seconddisplay.view.history/history");

	/** The columns the history list reads. */
	public static final String[] TABLE_PROJECTION = new String[] {
			"_id", "url", "title", "favicon_byte" };

	/**
	 * Adds a history row for a page.
	 * 
	 * @param type
	 *            0 for a catch, 1 for a throw
	 */
	public static void addHistory(Context context, String url, String title, byte[] favicon,
			int type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
