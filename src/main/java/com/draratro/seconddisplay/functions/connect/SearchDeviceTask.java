package com.draratro.seconddisplay.functions.connect;

import com.draratro.seconddisplay.common.unr.SearchNotify;
import com.draratro.seconddisplay.common.unr.UnrClient;

/**
 * Searches for devices through UnrClient, passes each one found to a SearchNotify and tells a
 * SearchDeviceTaskListener when the search has finished.
 */
public class SearchDeviceTask {

    /**
     * Told when a device search has finished.
     */
    public interface SearchDeviceTaskListener {
        void onSearchDeviceFinish();
    }

    public SearchDeviceTask(SearchDeviceTaskListener listener, SearchNotify searchNotify,
            UnrClient unrClient) {
        throw new UnsupportedOperationException();
    }

    public void execute() {
        throw new UnsupportedOperationException();
    }
}
