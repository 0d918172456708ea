/*
 * Gives the help dialog the start page of the bundled help, and that page is the same for every
 * locale and device.
 */
package com.draratro.seconddisplay.util.dialog;

import com.draratro.seconddisplay.common.unr.DeviceRecord;

/**
 * URL of the help index page, chosen by locale and device.
 */
public class HelpDialogIndexConfig {

    /** The index page, shipped with the app for every locale and device. */
    private static final String TOP_URL = HelpDialogConfig.HELP_PAGES + "index.html";

    /**
     * Returns the index page URL for the lower-case locale ("en_us") and the device.
     */
    public static String getTopUrl(String locale, DeviceRecord record) {
        // Neither argument changes the result, so a null locale or record still yields TOP_URL.
        return TOP_URL;
    }
}
