package com.draratro.seconddisplay.functions.catchthrow;

import android.graphics.Bitmap;
import android.support.v4.app.ListFragment;

/**
 * Base of the bookmark and history lists, which gives them their empty view and their shared
 * context-menu actions on the row at a position.
 */
public abstract class BookmarkHistoryListFragment extends ListFragment {

	/** Log tag of the concrete list. */
	protected String mLogTag = getClass().getSimpleName();

	/**
	 * @return the layout shown when the list is empty
	 */
	protected abstract int getEmptyLayoutId();

	/**
	 * Handles a context-menu item that the subclass does not handle itself.
	 * 
	 * @return true if the item was handled
	 */
	protected boolean onContextItemSelected(int menuId, int itemPosition) {
		throw new UnsupportedOperationException();
	}

	protected abstract String getUrl(int position);

	protected abstract String getTitle(int position);

	protected abstract Bitmap getFavicon(int position);
}
