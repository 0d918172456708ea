package com.draratro.seconddisplay.functions.webservice;

/**
 * Web function showing the BIV pages, including a cross-service search result.
 */
public class BivWebFragment extends PlaneWebFragment {

	private boolean mReload;
	private String mCrossSearchServiceUrl;

	public void setReload(boolean reload) {
		mReload = reload;
	}

	public void setCrossSearchServiceUrl(String url) {
		mCrossSearchServiceUrl = url;
	}

	public void refresh() {
		throw new UnsupportedOperationException();
	}
}
