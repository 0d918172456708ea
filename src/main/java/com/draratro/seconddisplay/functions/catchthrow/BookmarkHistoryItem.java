/*
 * Inflates the shared bookmark and history row layout into itself once and keeps its favicon,
 * title and URL views. The setters only write into those views, so calling them again shows
 * another page in the same row.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * One row of a bookmark or history list, showing a page's favicon, name and URL.
 */
public class BookmarkHistoryItem extends LinearLayout {

	private final ImageView mFavicon;
	private final TextView mName;
	private final TextView mUrl;

	public BookmarkHistoryItem(Context context) {
		super(context);
		inflate(context, R.layout.catchthrow_bookmark_history_item, this);
		mFavicon = (ImageView) findViewById(R.id.bookmark_history_favicon);
		mName = (TextView) findViewById(R.id.bookmark_history_title);
		mUrl = (TextView) findViewById(R.id.bookmark_history_url);
	}

	public void setUrl(String url) {
		mUrl.setText(url);
	}

	public void setName(String name) {
		mName.setText(name);
	}

	/**
	 * A page with no favicon shows the default one.
	 */
	public void setFavicon(Bitmap favicon) {
		// Falling back to the default drawable means a reused row never keeps the previous page's
		// icon.
		if (favicon == null) {
			mFavicon.setImageResource(R.drawable.ic_favicon_default);
		} else {
			mFavicon.setImageBitmap(favicon);
		}
	}
}
