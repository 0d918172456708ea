/*
 * Implements ExternalAppSetter for sharing text. It keeps the text and the target package;
 * getSettings turns them into a send intent, and getPackageName reports the app it is for.
 */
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

    /** A plain-text share (ACTION_SEND) of the text, that only that app takes. */
    @Override
    public Intent getSettings() {
        // The text/plain type lets the target's send handler for plain text match, and EXTRA_TEXT
        // carries the text itself.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(mPackageName)
                .putExtra(Intent.EXTRA_TEXT, mText);
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }
}
