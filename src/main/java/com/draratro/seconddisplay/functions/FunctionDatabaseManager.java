package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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

    private static final String DATABASE_NAME = "functions.db";
    private static final int DATABASE_VERSION = 1;

    private final SQLiteOpenHelper mOpenHelper;

    public FunctionDatabaseManager(Context context) {
        // One row per function on a device's shortcut bar: the device key, the function ID and
        // its position.
        mOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE function_order (device_key TEXT NOT NULL, "
                        + "function_id TEXT NOT NULL, position INTEGER NOT NULL, "
                        + "PRIMARY KEY (device_key, function_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void getOrderedFunctions(String key, FunctionDatabaseListener listener) {
        throw new UnsupportedOperationException();
    }

    public void addFunctionOrder(String key, String functionId, int position) {
        throw new UnsupportedOperationException();
    }

    public void clearAllOrder(String key) {
        throw new UnsupportedOperationException();
    }

    public void close() {
        mOpenHelper.close();
    }
}
