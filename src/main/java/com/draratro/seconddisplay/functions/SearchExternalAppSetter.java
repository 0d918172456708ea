/*
 * Implements ExternalAppSetter for searches. It keeps a keyword and a package name; getSettings
 * turns them into a search intent, and getPackageName reports the app that intent is aimed at.
 */
package com.draratro.seconddisplay.functions;

import android.app.SearchManager;
import android.content.Intent;

/**
 * Starts a keyword search in the external app of the given package.
 */
public class SearchExternalAppSetter implements ExternalAppSetter {
    private final String mKeyword;
    private final String mPackageName;

    public SearchExternalAppSetter(String keyword, String packageName) {
        mKeyword = keyword;
        mPackageName = packageName;
    }

    /** A search (ACTION_SEARCH) for the keyword, that only that app takes. */
    @Override
    public Intent getSettings() {
        // SearchManager.QUERY is the standard extra from which search activities read the query
        // text.
        return new Intent(Intent.ACTION_SEARCH).setPackage(mPackageName)
                .putExtra(SearchManager.QUERY, mKeyword);
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }
}
