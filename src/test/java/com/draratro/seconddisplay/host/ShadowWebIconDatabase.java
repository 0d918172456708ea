/*
 * Serves a single WebIconDatabase from getInstance: an anonymous subclass whose every method does
 * nothing. Opening, closing, requesting or releasing icons has no effect, and no IconListener is
 * ever called.
 */
package com.draratro.seconddisplay.host;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's WebIconDatabase is the one a device's WebView gives at this API level, which keeps
 * no icons and calls no listener; Robolectric has no WebView provider to ask for it.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    /**
     * Static, so every caller in the run gets this same instance.
     */
    private static final WebIconDatabase DATABASE = new WebIconDatabase() {
        public void open(String path) {
        }

        public void close() {
        }

        public void removeAllIcons() {
        }

        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        public void bulkRequestIconForPageUrl(ContentResolver cr, String where,
                IconListener listener) {
        }

        public void retainIconForPageUrl(String url) {
        }

        public void releaseIconForPageUrl(String url) {
        }
    };

    @Implementation
    protected static WebIconDatabase getInstance() {
        return DATABASE;
    }
}
