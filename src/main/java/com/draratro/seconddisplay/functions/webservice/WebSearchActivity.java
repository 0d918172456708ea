package com.draratro.seconddisplay.functions.webservice;

import android.app.Activity;

/**
 * Lets the user type a URL or keywords (initial text in EXTRA_TEXT) and returns it as the result.
 */
public class WebSearchActivity extends Activity {
}
