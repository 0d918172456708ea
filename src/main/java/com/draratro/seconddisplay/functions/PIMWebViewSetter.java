package com.draratro.seconddisplay.functions;

/**
 * Sets up the web view that shows the privacy policy page.
 */
public class PIMWebViewSetter {

    /**
     * Told when the privacy policy page has finished loading, and whether it loaded.
     */
    public interface OnPageFinishedListener {
        void onPageFinished(boolean state);
    }
}
