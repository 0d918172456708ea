/*
 * Shows disc information for the current device as a list, fetched through the application's
 * UnrClient. Each time the fragment is created, shown again or refreshed, setView picks a source
 * in priority order: stored ContentInfo, then a stored content URL, then an inserted-disc history
 * entry. It shows a spinner and, when a fetch is needed, starts an asynchronous request whose id
 * is kept in mUnrThreadId. The request callback stores the result in mInfo and calls
 * createDiscInfoView, which builds video or music rows and attaches a new adapter before hiding
 * the spinner. Pausing, hiding or refreshing cancels the outstanding request first.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.ExternalServiceDialogFragment;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

import java.util.Arrays;
import java.util.List;

/**
 * This class is to display disc information. For example, video title, genre
 * and so on.
 */
public class DiscInfoFragment extends FunctionFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private static final String TAG = DiscInfoFragment.class.getSimpleName();

    /**
     * Version string compared against the current device record; together with the device-type
     * list below, it decides which fetch call an inserted disc uses.
     */
    private static final String UNR_VER1 = "1.0";

    /**
     * Remote types that take the plain getContentInformation path when they also report version
     * 1.0; every other inserted-disc device goes through the source-based fetch.
     */
    private static final String[] UNR_VER_1_CANDIDATE_DEVICES = {
            "BDPlayer2010",
            "BDPlayer2011",
            "BDTheatreSystem2010"
    };

    private UnrClient mUnrClient;
    /**
     * Info the rows are built from; it is set from stored data in setView or by a successful
     * fetch, and createDiscInfoView reads it instead of its category argument.
     */
    private ContentInfo mInfo;
    private DiscInfoAdapter mAdapter;
    private ListView mListView;
    private View mView;
    /**
     * Rows backing the adapter; onItemClick indexes it by the clicked position.
     */
    private List<DiscInfoItemInterface> mListItem;

    /**
     * Id returned by the UnrClient for the request in flight, or null when none is outstanding;
     * cancelThread uses it and then clears it.
     */
    private Integer mUnrThreadId;
    /**
     * True while the list is touch-scrolling or flinging; refresh does nothing while it is set.
     */
    private boolean mBusy = false;

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);

        // Without an activity the client stays null, and setView then does nothing, so no request
        // starts.
        if (getActivity() != null) {
            // Initialize mUnrClient
            mUnrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
        }

        // Setup listview
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        // Must be assigned before setView, because showLoading and hideLoading look up the loading
        // container through it.
        mView = view;

        setView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discinfo_fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Becoming visible reloads the content, and becoming hidden cancels any pending request.
        if (!hidden) {
            DevLog.d(mLogTag, "onShown");
            setView();
        }

        if (hidden) {
            DevLog.d(mLogTag, "onHidden");
            cancelThread();
        }
    }

    private void setView() {
        if (getActivity() != null && mUnrClient != null) {

            // All three stored values are read into locals before the clear calls below, so the
            // values taken here decide the source.
            String recordType = mUnrClient.getCurrentDeviceRecord().getRemoteType();
            mInfo = StoreContentData.getStoredContentInfo();
            String url = StoreContentData.getStoredContentUrl();
            UnrClient.HistoryType type = StoreContentData.getStoredContentHistoryType();
            StoreContentData.clearSavedContentInfo();
            StoreContentData.clearSavedContentUrl();
            StoreContentData.clearSaveContentHistoryType();

            // Display Loading Process
            showLoading();

            // Get UNR Version
            String unrVersion = mUnrClient.getCurrentDeviceRecord().getUnrVersion();

            // Get content information
            if (mInfo != null) {
                // Stored info needs no request, so the list is built at once and no thread id is
                // recorded.
                createDiscInfoView(mInfo.getCategory());
            } else if (url != null) {
                // Second choice: fetch the content for the stored URL.
                mUnrThreadId = getContentInformationFromUrl(url);
            } else if (type != null && type.equals(UnrClient.HistoryType.InsertDisc)) {
                // UNR Version Support Check
                if (Arrays.asList(UNR_VER_1_CANDIDATE_DEVICES).contains(recordType)
                        && unrVersion.equals(UNR_VER1)) {
                    // Reached only when the remote type is in the candidate list and the version
                    // is exactly 1.0, for example BDPlayer2011 reporting 1.0; a BDPlayer2011 with
                    // any other version falls to the source fetch below. The version is compared
                    // only after the type matches.
                    mUnrThreadId = getContentInformation();
                } else {
                    mUnrThreadId = getContentInformationFromSource();
                }
            }
        }
    }

    @Override
    protected void onFinalDestroyView(View view) {
        DevLog.l(TAG, "onFinalDestroyView()");
        super.onFinalDestroyView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        DevLog.l(TAG, "onPause");
        super.onPause();

        // Cancels the request in flight when the fragment leaves the foreground.
        cancelThread();
    }

    @Override
    public void onStop() {
        DevLog.l(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DiscInfoItemInterface item = null;

        String title = null;
        if (mListItem != null) {
            // With no rows built yet, item and title stay null and the click is ignored.
            item = mListItem.get(position);
        }

        if (item != null) {
            DiscInfoItemType type = item.getItemViewType();
            // Only title rows open the external-service dialog; category, thumbnail and
            // description rows return here. In the music list both a track's name and its artist
            // are title rows, so either one can be clicked.
            switch (type) {
                case Title:
                    title = ((DiscInfoTitleItem) item).getTitle();
                    break;
                case TitleWithAdditionalInfo:
                    title = ((DiscInfoTitleItem) item).getTitle();
                    break;
                default:
                    return;
            }
        }

        if (title != null) {
            boolean isSubServiceSupported = true;
            // The sub-service flag is fixed to true, while BIV support comes from the current
            // device record.
            ExternalServiceDialogFragment.show(getFragmentManager(), title,
                    mUnrClient.getCurrentDeviceRecord().isBivSupport(), isSubServiceSupported);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Nothing to do.
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        DevLog.l(TAG, "State: " + String.valueOf(scrollState));
        // Any state other than idle, including an unknown value, counts as busy.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mBusy = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mBusy = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mBusy = true;
                break;
            default:
                mBusy = true;
                break;
        }
    }

    /**
     * Connect unr and Register getContentInformaition of UnrClient.
     */
    private int getContentInformation() {
        // Starts the request without a URL or source argument; setView stores the returned id for
        // cancelling. On success the info is saved, and the list is built only when the info is
        // non-null; a null result leads to the error dialog in setContentInformation instead.
        return mUnrClient.getContentInformaition(new UnrClient.GetContentInformationNotify() {
            @Override
            public void onGetContentInformationNotify(ContentInfo info) {
                DevLog.l(TAG, "getContentInformation");
                setContentInformation(info);
                if (info != null) {
                    createDiscInfoView(info.getCategory());
                }
            }

            @Override
            public void onCancelNotify() {
                // nothing to do.
            }
        });
    }

    /**
     * Connect unr and Register getContentInformaition of UnrClient.
     * 
     * @param url content url
     */
    private int getContentInformationFromUrl(String url) {
        // Handles the callback the same way as getContentInformation, but requests the content for
        // the given URL.
        return mUnrClient.getContentInformaition(url, new UnrClient.GetContentInformationNotify() {
            @Override
            public void onGetContentInformationNotify(ContentInfo info) {
                setContentInformation(info);
                if (info != null) {
                    createDiscInfoView(info.getCategory());
                }
            }

            @Override
            public void onCancelNotify() {
                // nothing to do.
            }
        });
    }

    /**
     * Connect unr and Register getContentInformaition of UnrClient.
     */
    private int getContentInformationFromSource() {
        // Handles the callback the same way, but asks the client for content from the fixed source
        // name "disc".
        return mUnrClient.getContentInformaitionFromSource("disc", new UnrClient.GetContentInformationNotify() {
            @Override
            public void onGetContentInformationNotify(ContentInfo info) {
                setContentInformation(info);
                if (info != null) {
                    createDiscInfoView(info.getCategory());
                }
            }

            @Override
            public void onCancelNotify() {
                // nothing to do.
            }
        });
    }

    /**
     * Set the contents related to content information getting from api.
     * 
     * @param info ContentInfo
     */
    private void setContentInformation(ContentInfo info) {
        DevLog.l(TAG, "setContentInformation");
        // A result that arrives after the activity is gone is dropped, and mInfo stays unchanged.
        if (getActivity() != null) {
            if (info != null) {
                mInfo = info;
            } else {
                // Show error dialog of which detail depends on resultCode.
                Response.ResultCode error = mUnrClient.getLastResponse().getErrorCode();
                DiscInfoErrorDialogFragment errorDialogFragment = DiscInfoErrorDialogFragment
                        .newInstance(error);

                // The shared disable flag is set before the dialog is shown, so no second dialog
                // appears while the flag stays set; a null fragment from newInstance shows
                // nothing.
                if ((errorDialogFragment != null) && (!DiscErrorDialogFragment.isDisable())) {
                    DiscErrorDialogFragment.setDisableFlag(true);
                    errorDialogFragment.show(getFragmentManager(), "discinfo_error");
                }
            }
        }
    }

    /**
     * Creating DiscInfoView and set to ListView
     */
    private void createDiscInfoView(String category) {
        if (getActivity() != null) {
            DevLog.l(TAG, "createDiscInfoView");
            DiscInfoAbstractList discInfoList = null;

            // BD and DVD both use the video list and CD uses the music list; calling equals on the
            // literal means a null category matches neither.
            if ("BD".equals(category) || "DVD".equals(category)) {
                discInfoList = new DiscInfoVideoList(getActivity(), mInfo);
            } else if ("CD".equals(category)) {
                discInfoList = new DiscInfoMusicList(getActivity(), mInfo);
            }

            if (discInfoList != null) {
                mListItem = discInfoList.create();
            }

            // A new adapter is created on every call, replacing the previous one, and the spinner
            // is hidden only after the adapter is attached.
            mAdapter = new DiscInfoAdapter(getActivity(), mListItem);
            mListView.setAdapter(mAdapter);

            hideLoading();
        }
    }

    /**
     * Show loading process
     */
    private void showLoading() {
        // Builds a small spinner in code, centres it in the loading container and makes the
        // container visible.
        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.discinfo_loading);
        ProgressBar bar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
        RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prm.addRule(RelativeLayout.CENTER_IN_PARENT);
        bar.setLayoutParams(prm);
        relativeLayout.addView(bar);
        relativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hide loading processs
     */
    private void hideLoading() {
        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.discinfo_loading);
        // Removing all children drops every spinner that showLoading added, and GONE gives the
        // space back to the list.
        relativeLayout.removeAllViews();
        relativeLayout.setVisibility(View.GONE);
    }

    public void cancelThread() {
        // Does nothing when no request is outstanding; clearing the id afterwards makes a second
        // call a no-op.
        if (mUnrThreadId != null) {
            mUnrClient.cancelThread(mUnrThreadId);
            mUnrThreadId = null;
        }
    }

    public void refresh() {
        // Skipped while the user scrolls, so the list is not replaced under their finger;
        // otherwise any pending request is cancelled before a new load starts.
        if (!mBusy) {
            cancelThread();
            setView();
        }
    }
}
