package com.draratro.seconddisplay.functions;

import android.content.Intent;

/**
 * Shares a text through the external app of the given package.
 */
public class ShareTextExternalAppSetter implements ExternalAppSetter {
    private final String mText;
    private final String mPackageName;

    public ShareTextExternalAppSetter(String text, String packageName) {
        mText = text;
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
