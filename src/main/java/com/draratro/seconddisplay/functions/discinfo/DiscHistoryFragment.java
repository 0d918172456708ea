/*
 * Shows a disc history screen. It asks UnrClient for the history as a background request, checks
 * the inserted-disc, video and music result codes in the reply, then builds one flat list of
 * category headers and title rows for a DiscHistoryAdapter. A fetch runs only while mIsRefresh is
 * set, and setView clears that flag each time it runs, so showing the fragment again does not
 * reload by itself. Hiding or pausing cancels the pending request and each row's own content-info
 * request. Tapping a title row saves its URL, content and history type in StoreContentData and
 * tells the parent listener.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.common.unr.DiscHistoryInfo;
import com.draratro.seconddisplay.common.unr.Response.ResultCode;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.UnrClient.GetDiscHistoryNotify;
import com.draratro.seconddisplay.common.unr.UnrClient.HistoryType;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.discinfo.DiscHistoryListErrorDialogFragment.OnDiscHistoryListErrorListener;
import com.draratro.seconddisplay.util.ToastUtil;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscHistoryFragment extends FunctionFragment implements
        AdapterView.OnItemClickListener, OnDiscHistoryListErrorListener {

    private static final String TAG = DiscHistoryFragment.class
            .getSimpleName();
    /**
     * Only inserted discs whose category is one of these exact strings keep their info; any other
     * category, null included, leaves the inserted-disc row with null content.
     */
    private static final String[] DISC_CATEGORY = {"CD", "DVD", "BD"};

    /**
     * Gate for setView: true means the next setView sends a request, and setView clears it
     * afterwards.
     */
    private boolean mIsRefresh = true;
    private boolean mIsConfigurationChanged = false;

    private UnrClient mUnrClient;
    /**
     * Id returned by getDiscHistory, kept so cancelThread can cancel the request; cancelThread
     * sets it back to null.
     */
    private Integer mUnrThreadId;
    private View mView;
    private ListView mDiscHistoryListView;
    /**
     * Rows shown by mAdapter, in order: each category header followed by its title rows;
     * onItemClick indexes it by list position.
     */
    private List<DiscHistoryItemInterface> mListItem;
    private OnDiscHistorySelectedListener mListener;

    private DiscHistoryAdapter mAdapter;
    private ContentInfo mInsertInfo;
    private List<ContentInfo> mVideoList;
    private List<ContentInfo> mMusicList;

    /**
     * Result codes from the last response, one per history type; each title row is built with its
     * own section's code.
     */
    private ResultCode mInsertError;
    private ResultCode mVideoListError;
    private ResultCode mMusicListError;

    /**
     * Android needs a public no-argument constructor to re-create fragments; this form leaves
     * mListener unset.
     */
    public DiscHistoryFragment() {
    }

    /**
     * The parent must implement OnDiscHistorySelectedListener; otherwise the cast fails and is
     * rethrown with a message naming the parent.
     */
    public DiscHistoryFragment(Fragment parent) {
        super();
        try {
            mListener = (OnDiscHistorySelectedListener) parent;
        } catch (ClassCastException e) {
            throw new ClassCastException(parent.toString()
                    + " must implement OnDiscHistorySelectedListener");
        }
    }

    /**
     * Only sets the flag; the fetch happens at the next setView, reached through
     * onHiddenChanged(false) or refresh().
     */
    public void setRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DevLog.d(mLogTag, "onSaveInstanceState");
        // Always true, so any instance restored from saved state skips its first fetch in setView.
        outState.putBoolean("configurationChange", true);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // When true, the first setView clears mIsRefresh and this flag without requesting, so
            // a restored view does not refetch until it is refreshed.
            mIsConfigurationChanged = savedInstanceState
                    .getBoolean("configurationChange");

            DevLog.d(mLogTag,
                    "configurationChange: "
                            + String.valueOf(mIsConfigurationChanged));
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        DevLog.l(TAG, "onInitialCreateView()");
        super.onInitialCreateView(view, savedInstanceState);

        // Without an activity, mUnrClient stays null and setView then skips the request but still
        // clears mIsRefresh.
        if (getActivity() != null) {
            mUnrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
        }
        mView = view;
        mDiscHistoryListView = (ListView) view.findViewById(android.R.id.list);
        mDiscHistoryListView.setOnItemClickListener(this);
        // Asks for a fetch for each new view, unless mIsConfigurationChanged marks a restore.
        mIsRefresh = true;

        setView();
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        return R.layout.dischistory_fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing reloads only when a refresh is pending; hiding cancels the running requests.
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

        // A fetch needs a pending refresh, an activity and a client, and no restore in progress.
        if (mIsRefresh) {
            if (getActivity() != null && mUnrClient != null
                    && !mIsConfigurationChanged) {

                // Empties the old rows before the spinner shows, so stale history is not displayed
                // while loading.
                initParameter();

                showLoading();

                // The result arrives in onGetDiscHistoryNotify and goes to setHistoryInformation;
                // a cancel is only logged.
                mUnrThreadId = mUnrClient
                        .getDiscHistory(new GetDiscHistoryNotify() {

                            @Override
                            public void onGetDiscHistoryNotify(
                                    DiscHistoryInfo info) {
                                setHistoryInformation(info);
                            }

                            @Override
                            public void onCancelNotify() {
                                DevLog.l(TAG, "onCancelNotify");
                            }
                        });
            }

            // Cleared whether or not a request went out, so refresh() reloads only after
            // setRefresh(true) has set the flag again.
            mIsRefresh = false;
            mIsConfigurationChanged = false;
        }
    }

    /**
     * Clears the existing row list in place and hands it to the adapter, so the ListView goes
     * empty; the inserted-disc info and error codes stay until the next result replaces them.
     */
    private void initParameter() {

        mVideoList = null;
        mMusicList = null;

        if (mListItem != null) {
            mListItem.clear();
        }

        if (mAdapter != null){
            mAdapter.updateData(mListItem);
        }
    }

    private void showLoading() {

        // Each call adds a new small ProgressBar centred in the loading layout; hideLoading
        // removes every child, including all bars added so far.
        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.dischistory_loading);

        ProgressBar bar = new ProgressBar(getActivity(), null,
                android.R.attr.progressBarStyleSmall);

        RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prm.addRule(RelativeLayout.CENTER_IN_PARENT);

        bar.setLayoutParams(prm);
        relativeLayout.addView(bar);

        relativeLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {

        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.dischistory_loading);
        relativeLayout.removeAllViews();
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true for any code outside the list dialog's allowed set (OK and ServerError). The
     * dialog is shown only when the shared disable flag is clear, and setting the flag then blocks
     * further dialogs until it is cleared again. The result is true even when no dialog is shown.
     */
    private boolean isError(ResultCode error) {

        boolean isError = false;

        if(!DiscHistoryListErrorDialogFragment.isAllowedError(error)){

            isError = true;

            DiscHistoryListErrorDialogFragment errorDialogFragment
                = DiscHistoryListErrorDialogFragment.newInstance(error);

            if (errorDialogFragment != null && !DiscErrorDialogFragment.isDisable()) {
                errorDialogFragment.setOnDiscHistoryListErrorListener(this);
                DiscErrorDialogFragment.setDisableFlag(true);
                errorDialogFragment.show(getFragmentManager(), "dischistory_error");
            }
        }
        return isError;
    }

    private void setHistoryInformation(DiscHistoryInfo info) {

        // A null info or a detached fragment drops the result and nothing is built.
        if (info != null && getActivity() != null) {
            mInsertInfo = info.getDiscInfo();
            mVideoList = info.getVideoList();
            mMusicList = info.getMusicList();

            mInsertError = info.getResponse(HistoryType.InsertDisc).getErrorCode();
            mVideoListError = info.getResponse(HistoryType.Video).getErrorCode();
            mMusicListError = info.getResponse(HistoryType.Music).getErrorCode();

            DevLog.l(TAG, "setHsitoryInformation: " + mInsertError.toString());
            DevLog.l(TAG, "setHsitoryInformation: " + mVideoListError.toString());
            DevLog.l(TAG, "setHsitoryInformation: " + mMusicListError.toString());

            // The chain stops at the first failing code, so at most one dialog is raised per
            // result; for example an AccessError on the inserted disc leaves the video and music
            // codes unchecked. On any error the list is not built here; onNotAccessError may build
            // it later.
            if(!isError(mInsertError) && !isError(mVideoListError)
                    && !isError(mMusicListError)){

                // Example: a category of "BD" keeps the info, while any other value nulls it, so
                // the inserted-disc row is still added but with null content.
                if (mInsertInfo != null) {
                    String category = mInsertInfo.getCategory();
                    if (!Arrays.asList(DISC_CATEGORY).contains(category)) {
                        mInsertInfo = null;
                    }
                }

                createHistoryList();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing cancels the history request and each row's content-info request.
        cancelThread();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    protected void onFinalDestroyView(View view) {

        // Empties the rows, then drops the list and adapter so the next createHistoryList makes
        // fresh ones.
        initParameter();

        mListItem = null;
        mAdapter = null;

        DevLog.l(TAG, "onFinalDestroyView()");

        super.onFinalDestroyView(view);
    }

    /**
     * Insert discList create
     */
    private void createInsertDiscList() {

        // Always adds a header plus exactly one row, even when mInsertInfo is null after the
        // category check.
        DiscHistoryCategoryItem insertedCategory = new DiscHistoryCategoryItem(
                getString(R.string.IDMR_TEXT_DISC_PROPERTY_INSERTED_DISC_STRING));
        mListItem.add(insertedCategory);

        DiscHistoryTitleItem insertDiscTitle = new DiscHistoryTitleItem(getActivity().getApplication(), mInsertInfo, HistoryType.InsertDisc, mInsertError);
        mListItem.add(insertDiscTitle);
    }

    /**
     * Video HistoryList create
     */
    private void createVideoHistoryList() {

        DiscHistoryCategoryItem videoCategory = new DiscHistoryCategoryItem(
                getString(R.string.IDMR_TEXT_DISC_PROPERTY_VIDEO_HISTORY_STRING));
        mListItem.add(videoCategory);

        // A null or empty list yields one NoHistory placeholder row carrying the video error code,
        // so the section is never just a header; three videos yield three Video rows.
        if (mVideoList != null && !mVideoList.isEmpty()) {

            for (ContentInfo info : mVideoList) {
                DiscHistoryTitleItem video = new DiscHistoryTitleItem(getActivity().getApplication(),
                        info, HistoryType.Video, mVideoListError);
                mListItem.add(video);
            }
        } else {
            DiscHistoryTitleItem video = new DiscHistoryTitleItem(getActivity().getApplication(),
                    null, HistoryType.NoHistory, mVideoListError);
            mListItem.add(video);
        }
    }

    /**
     * Music HistoryList create
     */
    private void createMusicHistoryList() {

        DiscHistoryCategoryItem musicCategory = new DiscHistoryCategoryItem(
                getString(R.string.IDMR_TEXT_DISC_PROPERTY_MUSIC_HISTORY_STRING));
        mListItem.add(musicCategory);

        // Same rule as the video section, with Music rows and the music error code.
        if (mMusicList != null && !mMusicList.isEmpty()) {

            for (ContentInfo info : mMusicList) {
                DiscHistoryTitleItem music = new DiscHistoryTitleItem(getActivity().getApplication(),
                        info, HistoryType.Music, mMusicListError);
                mListItem.add(music);
            }
        } else {
            DiscHistoryTitleItem music = new DiscHistoryTitleItem(getActivity().getApplication(),
                    null, HistoryType.NoHistory, mMusicListError);
            mListItem.add(music);
        }
    }

    private void createHistoryList() {

        // Builds a new list and a new adapter each time. Example: two videos and no music give 7
        // rows: header and disc row, header and two video rows, header and one placeholder.
        mListItem = new ArrayList<DiscHistoryItemInterface>();

        createInsertDiscList();
        createVideoHistoryList();
        createMusicHistoryList();

        mAdapter = new DiscHistoryAdapter(getActivity(), mListItem);
        mDiscHistoryListView.setAdapter(mAdapter);

        // The spinner is hidden only here, once rows exist.
        hideLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DevLog.l(TAG, ": onListItemClick() called position:" + position);

        // The position maps straight into mListItem because the adapter was built on this list.
        DiscHistoryItemInterface item = mListItem.get(position);
        DiscHistoryItemType type;

        if (item != null) {
            type = item.getItemViewType();
            // Category headers are ignored; only Title rows act.
            if (type != null && type.equals(DiscHistoryItemType.Title)) {

                String url = ((DiscHistoryTitleItem) item).getInfoUrl();
                ContentInfo info = ((DiscHistoryTitleItem) item).getInfo();
                HistoryType historyType = ((DiscHistoryTitleItem) item).getHistoryType();

                // A row without a URL shows a caution toast, except the inserted-disc row, which
                // proceeds even with an empty URL.
                if (TextUtils.isEmpty(url) && !historyType.equals(HistoryType.InsertDisc)) {
                    if(getActivity() != null){
                        ToastUtil.showToast(getActivity().getApplicationContext(),
                                R.string.IDMR_TEXT_CAUTION_GET_DISC_STRING, Toast.LENGTH_SHORT);
                    }
                } else {

                    // The selection goes into StoreContentData's static setters before the
                    // listener is told, so all three values are set when onDiscHistorySelected
                    // runs.
                    StoreContentData.setStoredContentUrl(url);
                    StoreContentData.setStoredContentInfo(info);
                    StoreContentData.setStoredContentHistoryType(historyType);

                    mListener.onDiscHistorySelected();
                }
            }
        }
    }

    /**
     * unr thread cancel.
     */
    public void cancelThread() {

        // Cancels the history request if an id is held, then asks every title row to cancel its
        // own content-info request.
        if (mUnrThreadId != null) {
            mUnrClient.cancelThread(mUnrThreadId);
            mUnrThreadId = null;
        }

        if (mListItem != null) {

            for (DiscHistoryItemInterface item : mListItem) {
                if (item instanceof DiscHistoryTitleItem) {
                    DevLog.l("DiscTitle", "DiscHistoryTitleItem");
                    ((DiscHistoryTitleItem) item).cancelGetContentInfoThread();
                }
            }
        }
    }

    public void refresh() {
        DevLog.l("DiscTitle", "reload");

        cancelThread();
        setView();
    }

    /**
     * Implemented by the parent fragment passed to the constructor.
     */
    public static interface OnDiscHistorySelectedListener {

        void onDiscHistorySelected();
    }

    /**
     * Called by the error dialog for any non-access error; builds the list from the data already
     * stored, which also hides the spinner.
     */
    @Override
    public void onNotAccessError() {
        createHistoryList();
    }

}
