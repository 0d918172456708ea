package com.draratro.seconddisplay.functions.catchthrow;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment for listing any existing history items.
 */
public class HistoryFragment extends BookmarkHistoryListFragment {


	/**
	 * An observer to re-populate the history list any time the history database
	 * changes.
	 */
	private class ChangeObserver extends ContentObserver {
		/**
		 * Constructor
		 */
		public ChangeObserver() {
			// The Handler binds to the thread that constructs the fragment, so onChange runs
			// there, and refreshData may touch views.
			super(new Handler());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.database.ContentObserver#deliverSelfNotifications()
		 */
		@Override
		public boolean deliverSelfNotifications() {
			// Returning true also delivers notifications flagged as self changes, so every change
			// triggers a refresh.
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.database.ContentObserver#onChange(boolean)
		 */
		@Override
		public void onChange(boolean selfChange) {
			DevLog.d(mLogTag,
					"History DB has changed: selfChange = " + selfChange);
			// A notification can arrive while the fragment is not attached. refreshData needs the
			// activity, so it is skipped then.
			if(null != getActivity())
			{
				refreshData();
			}
		}
	}

	/**
	 * One observer per fragment. It is registered in onStart and unregistered in onStop, so it is
	 * never registered twice.
	 */
	private ChangeObserver mChangeObserver = new ChangeObserver();

	static class HistoryItem {
		private int mId;
		private String mUrl;
		private String mTitle;
		private Bitmap mIcon;

		/**
		 * Set Id
		 */
		public void setId(int id) {
			mId = id;
		}

		public int getId() {
			return mId;
		}

		/**
		 * Set Url
		 */
		public void setUrl(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}

		/**
		 * Set Title
		 */
		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		/**
		 * Set Icon
		 */
		public void setIcon(Bitmap icon) {
			mIcon = icon;
		}

		public Bitmap getIcon() {
			return mIcon;
		}
	}

	/**
	 * The adapter keeps the caller's list. getView reads from it by position, the same list the
	 * getUrl and getTitle overrides index.
	 */
	static class HistoryAdapter extends ArrayAdapter<HistoryItem> {
		private final List<HistoryItem> mList;

		public HistoryAdapter(Context context, int layoutId, List<HistoryItem> list) {
			super(context, layoutId, list);
			mList = list;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarkHistoryItem historyItem;
			// A recycled view is reused only if it is a BookmarkHistoryItem. Any other view is
			// replaced.
			if (null == convertView || !(convertView instanceof BookmarkHistoryItem)) {
				historyItem = new BookmarkHistoryItem(getContext());
			} else {
				historyItem = (BookmarkHistoryItem) convertView;
			}

			HistoryItem item = mList.get(position);
			historyItem.setUrl(item.getUrl());
			historyItem.setName(item.getTitle());
			historyItem.setFavicon(item.getIcon());

			return historyItem;
		}
	}

	/**
	 * All the {@link HistoryItem}s in the ListView.
	 */
	public List<HistoryItem> mHistoryList;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.draratro.seconddisplay.functions.catchthrow.BookmarkHistoryListFragment
	 * #getEmptyLayoutId()
	 */
	@Override
	protected int getEmptyLayoutId() {
		return R.layout.catchthrow_empty_history;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		// Registering before the first load means a change made after registration causes another
		// refresh rather than being missed.
		super.onStart();
		// Start listening for any changes to the database.
		getActivity()
				.getContentResolver()
				.registerContentObserver(HistoryProvider.CONTENT_URI, true,
						mChangeObserver);
		// push the data from the database on demand
		refreshData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		// stop listening for database changes
		getActivity().getContentResolver().unregisterContentObserver(
				mChangeObserver);
	}

	/**
	 * Get the list of history items from the database
	 * 
	 * @return List of {@link HistoryItem}s.
	 */
	private List<HistoryItem> getHistoryList() {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		Cursor cursor = getActivity().managedQuery(HistoryProvider.CONTENT_URI,
				HistoryProvider.TABLE_PROJECTION, null, null, null);
		// A null cursor makes this method return null, not an empty list, and refreshData passes
		// that on.
		if (null == cursor) {
			items = null;
		}
		else
		{
			try {
				// An empty result yields an empty list.
				if (cursor.moveToFirst() && cursor.getCount() > 0) {

					// getColumnIndex returns -1 for a missing column. The row then keeps its
					// defaults: id -1, url and title "", and no blob.
					int idIdx = cursor.getColumnIndex("_id");
					int urlIdx = cursor.getColumnIndex("url");
					int titleIdx = cursor.getColumnIndex("title");
					int faviconIdx = cursor.getColumnIndex("favicon_byte");

					while (!cursor.isAfterLast()) {
						int id = -1;
						if (idIdx >= 0) {
							id = cursor.getInt(idIdx);
						}
	
						String url = "";
						if (urlIdx >= 0) {
							// getString may return null for an SQL NULL, so url and title can
							// still be null.
							url = cursor.getString(urlIdx);
						}
	
						String title = "";
						if(titleIdx >= 0) {
							title = cursor.getString(titleIdx);
						}
	
						byte[] iconByte = null;
						if (faviconIdx >= 0) {
							iconByte = cursor.getBlob(faviconIdx);
						}
	
						HistoryItem item = new HistoryItem();
						item.setId(id);
						item.setUrl(url);
						item.setTitle(title);
						// A stored blob wins. Otherwise the icon comes from the shared URL cache,
						// which is null until that URL's icon arrives. decodeByteArray returns
						// null for bytes it cannot decode.
						if(null != iconByte) {
							Bitmap favicon = BitmapFactory.decodeByteArray(iconByte, 0, iconByte.length);
							item.setIcon(favicon);
						} else {
							item.setIcon(CombinedBookmarkHistoryActivity.getIconListenerSet().getFavicon(url));
						}
						// Inserting at 0 reverses cursor order: rows A, B, C become C, B, A, so
						// the last row read is shown first.
						items.add(0, item);
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}
		return items;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateContextMenu(android.view.
	 * ContextMenu, android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.catchthrow_history_context, menu);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.draratro.seconddisplay.functions.catchthrow.BookmarkHistoryListFragment
	 * #onContextItemSelected(int, int)
	 */
	@Override
	protected boolean onContextItemSelected(int menuId, int itemPosition) {

		// Stays true for the cases handled here. Only the default branch asks the superclass.
		boolean processed = true;

		switch (menuId) {
		case R.id.menu_context_add_bookmark:
			// Make an intent to AddBookmarkActivity
			Intent intent = new Intent(getActivity(), AddBookmarkActivity.class);
			// Add the title and url to the intent
			intent.putExtra("title", getTitle(itemPosition));
			intent.putExtra("url", getUrl(itemPosition));
			// Launch AddBookmarkActivity
			startActivity(intent);
			break;

		case R.id.menu_context_delete_history:
			deleteHistory(itemPosition);
			break;
		default:
			processed = super.onContextItemSelected(menuId, itemPosition);
		}
		return processed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.draratro.seconddisplay.functions.catchthrow.BookmarkHistoryListFragment
	 * #getUrl(int)
	 */
	@Override
	protected String getUrl(int position) {
		return mHistoryList.get(position).getUrl();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.draratro.seconddisplay.functions.catchthrow.BookmarkHistoryListFragment
	 * #getTitle(int)
	 */
	@Override
	protected String getTitle(int position) {
		return mHistoryList.get(position).getTitle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.draratro.seconddisplay.functions.catchthrow.BookmarkHistoryListFragment
	 * #getFavicon(int)
	 */
	@Override
	protected Bitmap getFavicon(int position) {
		return mHistoryList.get(position).getIcon();
	}

	/**
	 * Delete a particular history item.
	 * 
	 * @param itemPosition
	 */
	private void deleteHistory(int itemPosition) {
		// Builds the selection from the row id, e.g. id 42 gives "_id = 42". The list is not
		// updated here; the change observer refreshes it after the delete.
		String where = "_id = "
				+ mHistoryList.get(itemPosition).getId();
		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(HistoryProvider.CONTENT_URI, where, null);
		Toast.makeText(
				getActivity(),
				R.string.IDMR_TEXT_COMMON_REMOVED_FROM_HISTORY_STRING,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Create a dialog to clear the history list.
	 * 
	 * @param context
	 *            The context where the dialog is to be displayed.
	 * @param resources
	 *            The resource set necessary to create the dialog.
	 * @return A dialog prompting for confirmation to clear the list from the
	 *         database.
	 */
	static AlertDialog createClearHistoryDialog(final Context context,
			Resources resources) {
		// Static so the activity can build it in onCreateDialog. The OK button deletes with a null
		// selection, which removes every row. The observer then refreshes any visible list.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(resources
				.getText(R.string.IDMR_TEXT_COMMON_DELETE_HISTORY_STRING));
		builder.setMessage(resources
				.getText(R.string.IDMR_TEXT_COMMON_WANT_TO_DELETE_HISTORY_STRING));

		builder.setPositiveButton(
				resources.getText(R.string.IDMR_TEXT_COMMON_OK_STRING),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ContentResolver cr = context.getContentResolver();
						cr.delete(HistoryProvider.CONTENT_URI, null, null);
						Toast.makeText(
								context,
								R.string.IDMR_TEXT_COMMON_HISTORY_DELETED_STRING,
								Toast.LENGTH_LONG).show();
					}
				});
		// A null listener means Cancel only dismisses the dialog.
		builder.setNegativeButton(
				resources.getText(R.string.IDMR_TEXT_COMMON_CANCEL_STRING),
				null);

		return builder.create();
	}
	
	/**
	 * Get the items from the history database, and notify the ListFragment
	 * adapter to update the view
	 */
	private void refreshData() {
		// A new adapter is built on each refresh over the freshly read list.
		mHistoryList = getHistoryList();
		HistoryAdapter historyAdapter = new HistoryAdapter(getActivity(),
				R.layout.catchthrow_bookmark_history_item, mHistoryList);
		setListAdapter(historyAdapter);
	}
}
