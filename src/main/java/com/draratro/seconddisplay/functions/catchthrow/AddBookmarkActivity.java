package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Activity;

/**
 * Adds a bookmark for the page given by the "title" and "url" extras.
 */
public class AddBookmarkActivity extends Activity {
}
