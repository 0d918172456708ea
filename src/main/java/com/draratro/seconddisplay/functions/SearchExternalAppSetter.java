package com.draratro.seconddisplay.functions;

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

    @Override
    public Intent getSettings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }
}
