/*
 * Extends the plain web fragment with two pending actions, a reload flag and a cross-search URL.
 * refresh applies them on the next resume, or at once when the fragment is already resumed. Back
 * walks the page history before it lets the press through.
 */
package com.draratro.seconddisplay.functions.webservice;

/**
 * Web function showing the BIV pages, including a cross-service search result.
 */
public class BivWebFragment extends PlaneWebFragment {

	private boolean mReload;
	private String mCrossSearchServiceUrl;

	/**
	 * With true, the page is refreshed when the fragment next shows.
	 */
	public void setReload(boolean reload) {
		mReload = reload;
	}

	/**
	 * The cross-service search page to show: at once while the fragment shows, else when it
	 * next shows.
	 */
	public void setCrossSearchServiceUrl(String url) {
		mCrossSearchServiceUrl = url;
		if (isResumed()) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mReload || mCrossSearchServiceUrl != null) {
			refresh();
		}
	}

	/**
	 * Loads the cross-service search page that waits, else reloads the page shown.
	 */
	public void refresh() {
		// Cleared on both paths, since either one refreshes the page.
		mReload = false;
		if (mCrossSearchServiceUrl != null) {
			mWebView.loadUrl(mCrossSearchServiceUrl);
			// Cleared after the load, so later refreshes reload the shown page instead of loading
			// the search page again.
			mCrossSearchServiceUrl = null;
		} else {
			reload();
		}
	}

	/**
	 * Back goes to the page before, while there is one.
	 */
	@Override
	public boolean onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
