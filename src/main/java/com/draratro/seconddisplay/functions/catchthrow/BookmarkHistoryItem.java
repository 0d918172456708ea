package com.draratro.seconddisplay.functions.catchthrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

/**
 * One row of a bookmark or history list, showing a page's favicon, name and URL.
 */
public class BookmarkHistoryItem extends LinearLayout {

	public BookmarkHistoryItem(Context context) {
		super(context);
	}

	public void setUrl(String url) {
		throw new UnsupportedOperationException();
	}

	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	public void setFavicon(Bitmap favicon) {
		throw new UnsupportedOperationException();
	}
}
