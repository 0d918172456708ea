/*
 * Maps a lower-case locale code to the URL of one help page, with one enum per help type. Every
 * enum has the same shape: rows that pair a locale code with a URL, and a static codeOf that scans
 * the rows in declaration order and falls back to DEFAULT. A caller therefore always gets a row
 * and reads its mUrl. Each table holds only DEFAULT, so every locale gets the page under
 * HELP_PAGES. A localized page would be added as another row with its own code, and codeOf needs
 * no change for it.
 */
package com.draratro.seconddisplay.util.dialog;

/**
 * Help page URLs per locale, one table per help type shown by HelpDialogFragment.
 */
public class HelpDialogConfig {

    /** Where the help pages that ship with the app are (src/main/assets/help). */
    static final String HELP_PAGES = "file:///android_asset/help/";

    /**
     * URLs of the select-device hint page, keyed by lower-case locale ("en_us").
     */
    public enum HintSelectDeviceTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "select_device.html");

        /**
         * The locale this row serves. codeOf compares it with equals, which is case-sensitive, so
         * "en_US" misses an "en_us" row and gets DEFAULT.
         */
        private final String mCode;
        /**
         * Read directly by callers; final, so a row's URL never changes after the enum is loaded.
         */
        public final String mUrl;

        private HintSelectDeviceTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static HintSelectDeviceTable codeOf(String code) {
            // values() returns a new array on each call, so each lookup walks the rows again. The
            // first equal code wins, so a duplicate code would hide the later row.
            for (HintSelectDeviceTable row : values()) {
                // row.mCode always comes from a non-null literal, so equals takes the argument as
                // it is: a null code matches no row and ends at DEFAULT.
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // Reached for every unknown code, so callers never get null.
            return DEFAULT;
        }
    }

    /**
     * URLs of the unregistered-device hint page, keyed by lower-case locale ("en_us").
     */
    public enum HintUnregiDeviceTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "unregistered_device.html");

        private final String mCode;
        /**
         * Final and public; callers read the URL straight from the row.
         */
        public final String mUrl;

        private HintUnregiDeviceTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static HintUnregiDeviceTable codeOf(String code) {
            // Same lookup as the other tables: first equal code in declaration order, a null code
            // matches nothing.
            for (HintUnregiDeviceTable row : values()) {
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // Unknown and null codes both land here.
            return DEFAULT;
        }
    }

    /**
     * URLs of the registration-info hint page, keyed by lower-case locale ("en_us").
     */
    public enum HintRegiInfoTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "registration_info.html");

        private final String mCode;
        /**
         * The page URL, fixed when the row is created.
         */
        public final String mUrl;

        private HintRegiInfoTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static HintRegiInfoTable codeOf(String code) {
            // Walks the rows in declaration order; a row added with a duplicate code would never
            // be reached.
            for (HintRegiInfoTable row : values()) {
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // Fallback for any locale without its own row.
            return DEFAULT;
        }
    }

    /**
     * URLs of the registration-finished hint page, keyed by lower-case locale ("en_us").
     */
    public enum HintRegiFinishTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "registration_finished.html");

        private final String mCode;
        public final String mUrl;

        private HintRegiFinishTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static HintRegiFinishTable codeOf(String code) {
            // Case-sensitive match on the locale code, so the code must already be lower-cased.
            for (HintRegiFinishTable row : values()) {
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // Every miss returns DEFAULT rather than null.
            return DEFAULT;
        }
    }

    /**
     * URLs of the direct registration help page, keyed by lower-case locale ("en_us").
     */
    public enum AutoRegiDirectTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "direct_registration.html");

        private final String mCode;
        public final String mUrl;

        private AutoRegiDirectTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static AutoRegiDirectTable codeOf(String code) {
            // Same scan as the other tables; the first row whose code equals the argument is
            // returned.
            for (AutoRegiDirectTable row : values()) {
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // Unknown, null or mixed-case codes all end at DEFAULT.
            return DEFAULT;
        }
    }

    /**
     * URLs of the normal registration help page, keyed by lower-case locale ("en_us").
     */
    public enum AutoRegiNormalTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "normal_registration.html");

        private final String mCode;
        public final String mUrl;

        private AutoRegiNormalTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static AutoRegiNormalTable codeOf(String code) {
            // Linear scan over the rows, which is cheap while each table has only a few rows.
            for (AutoRegiNormalTable row : values()) {
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // The fallback that keeps callers free of null checks.
            return DEFAULT;
        }
    }

    /**
     * URLs of the device-not-found help page, keyed by lower-case locale ("en_us").
     */
    public enum AutoNotFoundTable {
        /** Row used for every locale without a row of its own. */
        DEFAULT("", HELP_PAGES + "device_not_found.html");

        private final String mCode;
        public final String mUrl;

        private AutoNotFoundTable(String code, String url) {
            mCode = code;
            mUrl = url;
        }

        /**
         * Returns the row for the locale, or DEFAULT.
         */
        public static AutoNotFoundTable codeOf(String code) {
            // First equal code in declaration order; a null code matches no row.
            for (AutoNotFoundTable row : values()) {
                if (row.mCode.equals(code)) {
                    return row;
                }
            }
            // Reached by every locale that has no row of its own.
            return DEFAULT;
        }
    }
}
