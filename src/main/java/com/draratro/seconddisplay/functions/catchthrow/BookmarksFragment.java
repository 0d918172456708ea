/*
 * Fills the bookmark list from HistoryProvider sorted by _id, turning each row into a
 * HistoryFragment.HistoryItem shown through HistoryFragment.HistoryAdapter. A ContentObserver
 * registered from onStart to onStop reloads the list whenever the bookmarks change. When the add
 * row is present as a list header, every position the base class passes in includes it, so
 * getBookmark subtracts the header count before indexing mBookmarks. The header opens
 * AddBookmarkActivity and gets no context menu.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks tab: the app's bookmarks, in the order they were added, with their favicons as
 * the pages last gave them. When the activity was opened on a page ("url", "title" and
 * "thumbnail" extras), the first row adds that page.
 */
public class BookmarksFragment extends BookmarkHistoryListFragment {

	/** The bookmarks as their rows show them. */
	private List<HistoryFragment.HistoryItem> mBookmarks;

	/** Reads the bookmarks again whenever they change, e.g. when a favicon arrives. */
	private final ContentObserver mObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			// getActivity is null once the fragment is detached, and refreshData would then fail
			// on the content resolver.
			if (getActivity() != null) {
				refreshData();
			}
		}
	};

	@Override
	protected int getEmptyLayoutId() {
		return R.layout.catchthrow_empty_bookmark;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent intent = getActivity().getIntent();
		String url = intent.getStringExtra("url");
		if (url != null) {
			// The header row is added only when there is a page to add.
			View add = getActivity().getLayoutInflater().inflate(
					R.layout.catchthrow_add_bookmark_item, getListView(), false);
			((TextView) add.findViewById(R.id.addbookmark_title)).setText(intent.getStringExtra("title"));
			((TextView) add.findViewById(R.id.addbookmark_url)).setText(url);
			Bitmap thumbnail = intent.getParcelableExtra("thumbnail");
			// Without a thumbnail, the header keeps the icon from its layout.
			if (thumbnail != null) {
				((ImageView) add.findViewById(R.id.addbookmark_icon)).setImageBitmap(thumbnail);
			}
			getListView().addHeaderView(add);
			// The list with its adding row shows even with no bookmarks.
			getListView().setEmptyView(null);
			getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered before the first refresh so that every later change reaches mObserver. true
		// also covers URIs below BOOKMARKS_URI.
		getActivity().getContentResolver().registerContentObserver(HistoryProvider.BOOKMARKS_URI,
				true, mObserver);
		refreshData();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so a stopped fragment does not reload.
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}

	private void refreshData() {
		// A fresh list and a fresh adapter on every refresh keep the rows matching mBookmarks.
		mBookmarks = new ArrayList<HistoryFragment.HistoryItem>();
		Cursor cursor = getActivity().getContentResolver().query(HistoryProvider.BOOKMARKS_URI,
				Bookmarks.PROJECTION, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				HistoryFragment.HistoryItem bookmark = new HistoryFragment.HistoryItem();
				bookmark.setUrl(cursor.getString(1));
				bookmark.setTitle(cursor.getString(2));
				byte[] favicon = cursor.getBlob(3);
				// A null blob leaves the icon unset instead of being decoded.
				if (favicon != null) {
					bookmark.setIcon(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
				}
				mBookmarks.add(bookmark);
			}
		} finally {
			cursor.close();
		}
		setListAdapter(new HistoryFragment.HistoryAdapter(getActivity(),
				R.layout.catchthrow_bookmark_history_item, mBookmarks));
	}

	/**
	 * The first row, when it adds the page, opens AddBookmarkActivity on it.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions below the header count belong to the add row. For example, with one header,
		// position 0 adds the page and position 1 opens the first bookmark.
		if (position < l.getHeaderViewsCount()) {
			Intent intent = new Intent(getActivity(), AddBookmarkActivity.class);
			// Passes on the page from this activity's own launching intent.
			intent.putExtra("title", getActivity().getIntent().getStringExtra("title"));
			intent.putExtra("url", getActivity().getIntent().getStringExtra("url"));
			startActivity(intent);
		} else {
			super.onListItemClick(l, v, position, id);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The header row gets no bookmark menu; the super call still runs for every row.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).position >= getListView()
				.getHeaderViewsCount()) {
			getActivity().getMenuInflater().inflate(R.menu.catchthrow_bookmarks_context, menu);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	private HistoryFragment.HistoryItem getBookmark(int position) {
		// Example: with the add row shown, position 3 maps to mBookmarks index 2; without it,
		// position 3 maps to index 3.
		return mBookmarks.get(position - getListView().getHeaderViewsCount());
	}

	@Override
	protected String getUrl(int position) {
		return getBookmark(position).getUrl();
	}

	@Override
	protected String getTitle(int position) {
		return getBookmark(position).getTitle();
	}

	@Override
	protected Bitmap getFavicon(int position) {
		return getBookmark(position).getIcon();
	}
}
