package com.draratro.seconddisplay.functions;

import android.content.Context;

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

    public FunctionDatabaseManager(Context context) {
        throw new UnsupportedOperationException();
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
        throw new UnsupportedOperationException();
    }
}
