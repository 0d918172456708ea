/*
 * Hosts a two-tab screen of bookmarks and history, and keeps a process-wide favicon cache that
 * both lists can read. If the main activity is gone, onCreate restarts the app and finishes.
 * Otherwise it builds the tabs and starts a background request that feeds favicons into the shared
 * IconListenerSet, which stores each icon and forwards it to its registered listeners. The
 * clear-history menu item shows only on the history tab, and HistoryFragment builds its
 * confirmation dialog. The activity finishes itself whenever it stops.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebIconDatabase;
import android.widget.TabHost;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class CombinedBookmarkHistoryActivity extends FragmentActivity {
	private static final String LOG_TAG = CombinedBookmarkHistoryActivity.class	.getSimpleName();
	private TabHost mTabHost;
	private static final String BOOKMARKS_TAB = "bookmark";
	private static final String HISTORY_TAB = "history";

	/**
	 * Dialog id passed to showDialog and matched again in onCreateDialog, so both places must use
	 * this same value.
	 */
	private static final int DIALOG_ID_CLEAR_HISTORY = 0;

	/**
	 * A proxy for a WebIconDatabase that supports multiple listeners. This
	 * multiplexes listener events so that all callbacks are invoked for all
	 * registered listeners.
	 */
	public static class IconListenerSet implements WebIconDatabase.IconListener {

		/**
		 * Holds the last icon received for each URL; a later icon for the same URL replaces the
		 * earlier one.
		 */
		private final HashMap<String, Bitmap> mUrlsToIcons = new HashMap<String, Bitmap>();
		/**
		 * A listener added twice is called twice per icon, and removeListener drops one occurrence
		 * at a time.
		 */
		private final Vector<WebIconDatabase.IconListener> mListeners = new Vector<WebIconDatabase.IconListener>();

		/*
		 * (non-Javadoc) 
		 * @see android.webkit.WebIconDatabase.IconListener#onReceivedIcon(java.lang.String,
		 * android.graphics.Bitmap)
		 */
		@Override
		public void onReceivedIcon(String url, Bitmap icon) {
			// The icon is cached before it is forwarded, so a listener that calls getFavicon for
			// this URL already sees the new icon.
			mUrlsToIcons.put(url, icon);
			// update all the listeners
			Iterator<WebIconDatabase.IconListener> iter = mListeners.iterator();
			while (iter.hasNext()) {
				WebIconDatabase.IconListener listener = iter.next();
				listener.onReceivedIcon(url, icon);
			}
		}

		public void addListener(WebIconDatabase.IconListener listener) {
			mListeners.add(listener);
		}

		public void removeListener(WebIconDatabase.IconListener listener) {
			mListeners.remove(listener);
		}

		/**
		 * Returns null until an icon has arrived for the URL; HistoryFragment falls back to this
		 * when a history row has no stored icon bytes.
		 */
		public Bitmap getFavicon(String url) {
			return mUrlsToIcons.get(url);
		}
	}

	/**
	 * Static, so one set serves every instance of this activity for the life of the process.
	 */
	private static IconListenerSet sIconListenerSet;

	public static IconListenerSet getIconListenerSet() {
		if (null == sIconListenerSet) {
			sIconListenerSet = new IconListenerSet();
		}
		return sIconListenerSet;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DevLog.l(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// If Main is not existing, restart application and finish this Activity
		MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
		// When the main activity is gone, the tab setup is skipped and mTabHost stays null for
		// this instance.
		if (!mediaRemoteApp.isMainExisting()) {
			MainActivity.restartApplication(this);
			finish();
		} else {
			setContentView(R.layout.catchthrow_bookmark_history);

			// Set up tabs
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			mTabHost.setup();

			// Bookmarks is added first, so it is index 0 for the setCurrentTab call below.
			createTab(BOOKMARKS_TAB, R.id.catchthrow_bookmarks_fragment, R.string.IDMR_TEXT_COMMON_BOOKMARKS_STRING,
					R.drawable.ic_catchthrow_tab_bookmarks);
			createTab(HISTORY_TAB, R.id.catchthrow_history_fragment, R.string.IDMR_TEXT_BTV_CATCH_AND_THROW_HISTORY_STRING, R.drawable.ic_catchthrow_tab_history);

			// start with bookmarks tab
			mTabHost.setCurrentTab(0);

			// Read the favicons on a separate thread
			// We need to assign them to the bookmarks/history items after we
			// receive them
			WebIconDatabase.getInstance();
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... params) {
					// The second argument is the selection that picks which rows' icons are
					// requested; the icons arrive through the shared listener set.
					Browser.requestAllIcons(getContentResolver(), "favicon is NULL", getIconListenerSet());
					return null;
				}
			}.execute();
		}

	}

	private void createTab(String tag, int contentId, int titleId, int iconDrawableId) {
		Resources res = getResources();
		// The tag is what getCurrentTabTag reports later. The content id points at a view already
		// in the layout, so switching tabs only changes which view is visible.
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(res.getText(titleId), res.getDrawable(iconDrawableId)).setContent(contentId));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.FragmentActivity#onCreateOptionsMenu(android.view
	 * .Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.catchthrow_history_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.FragmentActivity#onPrepareOptionsMenu(android.view
	 * .Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Evaluated each time the menu is about to show, so the clear-history item follows the tab
		// that is currently selected.
		boolean historyTabSelected = (mTabHost.getCurrentTabTag().equals(HISTORY_TAB));
		MenuItem clearHistoryItem = menu.findItem(R.id.menu_options_clear_history);
		clearHistoryItem.setVisible(historyTabSelected);
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.support.v4.app.FragmentActivity#onOptionsItemSelected(android.view
	 * .MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
		case R.id.menu_options_clear_history:
			// Managed dialog: the activity calls onCreateDialog for this id the first time and
			// reuses that dialog afterwards.
			showDialog(DIALOG_ID_CLEAR_HISTORY);
			processed = true;
			break;

		default:
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		case DIALOG_ID_CLEAR_HISTORY:
			d = HistoryFragment.createClearHistoryDialog(this, getResources());
			break;

		default:
			d = super.onCreateDialog(id);
		}
		return d;

	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		DevLog.l(LOG_TAG, "onStart");
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		DevLog.l(LOG_TAG, "onResume");
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	public void onPause() {
		DevLog.l(LOG_TAG, "onPause");
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onStop()
	 */
	@Override
	public void onStop() {
		DevLog.l(LOG_TAG, "onStop");
		super.onStop();
		// The activity never survives being hidden; coming back starts again from onCreate with
		// the bookmarks tab selected.
		CombinedBookmarkHistoryActivity.this.finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		DevLog.l(LOG_TAG, "onDestroy");
		super.onDestroy();
	}

}
