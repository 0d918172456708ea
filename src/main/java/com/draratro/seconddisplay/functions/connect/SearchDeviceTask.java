/*
 * Runs UnrClient.searchDevices in doInBackground, on a worker thread rather than the UI thread.
 * onPostExecute tells the listener only after that call has returned.
 */
package com.draratro.seconddisplay.functions.connect;

import android.os.AsyncTask;

import com.draratro.seconddisplay.common.unr.SearchNotify;
import com.draratro.seconddisplay.common.unr.UnrClient;

/**
 * Searches for devices through UnrClient, passes each one found to a SearchNotify and tells a
 * SearchDeviceTaskListener when the search has finished.
 */
public class SearchDeviceTask extends AsyncTask<Void, Void, Void> {

    /**
     * Told when a device search has finished.
     */
    public interface SearchDeviceTaskListener {
        void onSearchDeviceFinish();
    }

    private final SearchDeviceTaskListener mListener;
    private final SearchNotify mSearchNotify;
    private final UnrClient mUnrClient;

    public SearchDeviceTask(SearchDeviceTaskListener listener, SearchNotify searchNotify,
            UnrClient unrClient) {
        mListener = listener;
        mSearchNotify = searchNotify;
        mUnrClient = unrClient;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Whatever thread UnrClient calls mSearchNotify on, the finish notice waits for this call
        // to return.
        mUnrClient.searchDevices(mSearchNotify);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread; AsyncTask skips it for a cancelled task and calls onCancelled
        // instead.
        mListener.onSearchDeviceFinish();
    }
}
