/*
 * Persists each device's shortcut-bar order in a single SQLite table keyed by device key and
 * function ID. Writes run on the caller's thread. getOrderedFunctions reads on a fresh worker
 * thread and posts the list back through a main-looper handler. A device's zone keys are the
 * device key plus an underscore, which lets clearAllOrder wipe them together.
 */
package com.draratro.seconddisplay.functions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.draratro.seconddisplay.common.log.DevLog;

import java.util.ArrayList;

/**
 * Stores the shortcut order of function IDs per device key.
 */
public class FunctionDatabaseManager {

    /**
     * Receives the stored function IDs in shortcut order.
     */
    public interface FunctionDatabaseListener {
        void onLoadOrderedFunctions(ArrayList<String> orderedFunctions);
    }

    private static final String LOG_TAG = FunctionDatabaseManager.class.getSimpleName();
    private static final String DATABASE_NAME = "functions.db";
    private static final int DATABASE_VERSION = 1;

    private final SQLiteOpenHelper mOpenHelper;
    /**
     * Bound to the main looper, so results reach listeners on the UI thread whatever thread calls
     * in.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public FunctionDatabaseManager(Context context) {
        // One row per function on a device's shortcut bar: the device key, the function ID and
        // its position.
        mOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite key lets each function appear once per device key; the
                // replace-on-conflict insert relies on it to move a function.
                db.execSQL("CREATE TABLE function_order (device_key TEXT NOT NULL, "
                        + "function_id TEXT NOT NULL, position INTEGER NOT NULL, "
                        + "PRIMARY KEY (device_key, function_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Reads the function IDs on the key's shortcut bar, in position order, off the UI thread and
     * hands them to the listener on the UI thread; null when the database can't be read.
     */
    public void getOrderedFunctions(final String key, final FunctionDatabaseListener listener) {
        // Each call starts its own thread, so two calls made close together may deliver their
        // results in either order.
        new Thread(new Runnable() {
            public void run() {
                ArrayList<String> ordered = new ArrayList<String>();
                try {
                    Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery(
                            "SELECT function_id FROM function_order WHERE device_key = ? "
                            + "AND position >= 0 ORDER BY position", new String[] { key });
                    try {
                        while (cursor.moveToNext()) {
                            ordered.add(cursor.getString(0));
                        }
                    } finally {
                        cursor.close();
                    }
                } catch (SQLException e) {
                    DevLog.e(LOG_TAG, "order of " + key + " not read: " + e);
                    // Null, not an empty list, tells the listener the read failed; a key with no
                    // rows yields an empty list.
                    ordered = null;
                }
                final ArrayList<String> result = ordered;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        listener.onLoadOrderedFunctions(result);
                    }
                });
            }
        }, "function-order").start();
    }

    /**
     * Stores the function's position on the key's shortcut bar; -1 takes it off the bar.
     */
    public void addFunctionOrder(String key, String functionId, int position) {
        ContentValues values = new ContentValues();
        values.put("device_key", key);
        values.put("function_id", functionId);
        values.put("position", position);
        // An existing row for the same key and function is replaced, so calling again with
        // position 3 moves it rather than adding a second row.
        mOpenHelper.getWritableDatabase().insertWithOnConflict("function_order", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Forgets every shortcut order of the device: its uuid's and its zones' (uuid_zone).
     */
    public void clearAllOrder(String key) {
        // For key "abc" this binds length 4 and prefix "abc_", matching "abc" and "abc_2" but not
        // "abcd".
        mOpenHelper.getWritableDatabase().delete("function_order",
                "device_key = ? OR substr(device_key, 1, ?) = ?",
                new String[] { key, String.valueOf(key.length() + 1), key + "_" });
    }

    public void close() {
        mOpenHelper.close();
    }
}
