/*
 * Keeps two tables, history and bookmarks, in one SQLite file and serves them through the
 * ContentProvider calls. Each call takes its table from the URI's last path segment. addHistory
 * writes through the content resolver rather than the database, so its row takes the same insert
 * path and notification as any other client's. Cursors from query are tied to the URI they were
 * asked with, so the notifyChange after every insert, delete and update lets lists on that table
 * reload.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Content provider of the Catch & Throw history, one row per caught (type 0) or thrown (type 1)
 * page, and of the app's own bookmarks (see Bookmarks). Each change is told to the observers of
 * its table.
 */
public class HistoryProvider extends ContentProvider {

	/** The history table; the authority is the one declared in the manifest. */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.draratro.seconddisplay.view.history/history");

	/** The bookmarks table, beside the history. */
	static final Uri BOOKMARKS_URI = Uri
			.parse("content://com.draratro.seconddisplay.view.history/bookmarks");

	/** The columns the history list reads. */
	public static final String[] TABLE_PROJECTION = new String[] {
			"_id", "url", "title", "favicon_byte" };

	/**
	 * Created in onCreate, but the database file is opened only by the first getReadableDatabase
	 * or getWritableDatabase call, not when the provider starts.
	 */
	private SQLiteOpenHelper mHelper;

	/**
	 * Adds a history row for a page.
	 * 
	 * @param type
	 *            0 for a catch, 1 for a throw
	 */
	public static void addHistory(Context context, String url, String title, byte[] favicon,
			int type) {
		// The keys are the history table's column names; _id is left out so AUTOINCREMENT assigns
		// it.
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", title);
		values.put("favicon_byte", favicon);
		values.put("type", type);
		context.getContentResolver().insert(CONTENT_URI, values);
	}

	@Override
	public boolean onCreate() {
		// Version 1 of catchthrow.db; the helper's onCreate runs only when the file does not exist
		// yet, and it makes both tables at once.
		mHelper = new SQLiteOpenHelper(getContext(), "catchthrow.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
						+ " title TEXT, favicon_byte BLOB, type INTEGER)");
				db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " url TEXT, title TEXT, favicon_byte BLOB)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table a URI names: its last segment, history or bookmarks. */
	private static String table(Uri uri) {
		// For CONTENT_URI this gives history, and for BOOKMARKS_URI it gives bookmarks.
		return uri.getLastPathSegment();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
		// Observers of this URI are told to reload when a later insert, delete or update calls
		// notifyChange on it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI is reported as a directory type, for example
		// vnd.android.cursor.dir/vnd.draratro.history.
		return "vnd.android.cursor.dir/vnd.draratro." + table(uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned URI ends in the new row's id, as in .../history/7 for row 7.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		// Observers are told even when count is 0, as no check is made on it.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
