/*
 * Base for the device lists of the connect screen: it keeps one root view with a ListView, the
 * UnrClient from the application, and the activity's title, reload and demo-player bars. onResume
 * marks the fragment active and builds the bars, and onPause cancels any running search.
 * searchDevice starts a SearchDeviceTask whose per-device onNotify calls and final
 * onSearchDeviceFinish are ignored unless the fragment is active. Found devices already in
 * mDeviceList are marked active through update, which changes the list and adapter on the UI
 * thread. Subclasses supply the layout, adapter, list contents, title and the rules for which
 * devices show.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.SearchNotify;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

import java.util.List;

/**
 * ConnectListFragment is a base class for subfragments in ConnectActivity. You
 * should implement getLayoutId for the layout of the fragment.
 */
public abstract class ConnectListFragment extends Fragment implements
        SearchDeviceTask.SearchDeviceTaskListener, SearchNotify,
        ConnectDeviceError.OnErrorDialogDismissListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = ConnectListFragment.class
            .getSimpleName();
    DemoPlayerBar mDemoPlayerBar;
    View mView;
    ListView mListView;
    /**
     * The list handed to the adapter, including separator marker records added by the insert
     * helpers.
     */
    List<DeviceRecord> mDeviceList;
    UnrClient mUnrClient;
    /**
     * Count of registered devices when the list was last built; onResume rebuilds when UnrClient
     * reports a different count.
     */
    int mRegisteredDeviceSize;
    OnDeviceSelectedListener mListener;
    NavigationBar mTitleBar;
    ReloadBar mReloadBar;
    /**
     * Set when a search is cancelled and cleared by searchDevice; onSearchDeviceFinish shows the
     * not-found help only while it is false.
     */
    boolean mIsSearchCanceled = false;
    /**
     * Device shown in the title subtitle and passed to help dialogs; refreshed from
     * getDeviceRecord on each onResume.
     */
    DeviceRecord mDeviceRecord;
    /**
     * True between onResume and onPause; search callbacks are dropped while it is false.
     */
    private boolean mActive;
    private final View.OnClickListener mBackButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    /**
     * The hint dialog reads mDeviceRecord at click time, so it reflects the most recent onResume.
     */
    private final View.OnClickListener mHintConnectBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            HelpDialogFragment helpDialog = new HelpDialogFragment(
                    HelpDialogFragment.HelpType.HINT_SELECT_DEVICE,
                    mDeviceRecord);
            helpDialog.show(getActivity().getSupportFragmentManager(),
                    "help_dialog");
        }
    };

    private final View.OnClickListener mHintUnregiBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            HelpDialogFragment helpDialog = new HelpDialogFragment(
                    HelpDialogFragment.HelpType.HINT_UNREGI_DEVICE,
                    mDeviceRecord);
            helpDialog.show(getActivity().getSupportFragmentManager(),
                    "help_dialog");
        }
    };

    /**
     * No listener by default, so the DEVICE title button does nothing unless a subclass overrides
     * this.
     */
    View.OnClickListener getDeviceButtonListener() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreateView()");
        // The root view is built once and kept across view recreation; on the first build any
        // search still running is cancelled and the result recorded.
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);

            mListView = (ListView) mView.findViewById(R.id.registerd_list);
            mListView.setOnItemClickListener(this);
            mUnrClient = ((MediaRemote) getActivity().getApplication())
                    .getUnrClient();
            mIsSearchCanceled = mUnrClient.cancelSearchDevices();

        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before being returned again.
            ViewGroup parent = ((ViewGroup) mView.getParent());
            parent.removeView(mView);
        }
        // Hides any reload bar inside this fragment's own layout; the bar actually used is looked
        // up on the activity.
        hideReloadBar(mView);
        return mView;
    }

    public void onDestroyView() {
        DevLog.l(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity receives device selections, so it must implement
            // OnDeviceSelectedListener.
            mListener = (OnDeviceSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onResume() {
        DevLog.l(TAG, "onResume");
        mActive = true;
        // The record and bars are refreshed before the count check so the title is current even
        // when no rebuild happens.
        mDeviceRecord = getDeviceRecord();
        setBar();
        // A changed registered-device count means the list is stale: for example 2 stored against
        // 3 in UnrClient switches the reload bar to progress and calls updateView.
        if (mRegisteredDeviceSize != mUnrClient.getDeviceRecords().size()) {
            setReloadBar(false);
            updateView();
        }
        super.onResume();
    }

    /**
     * Called from onResume.
     */
    protected void setBar() {
        // Title first, then the reload bar in button mode, then the subclass's demo-player bar.
        setCustomTitleBar();
        setReloadBar(true);
        setDemoPlayerBar();
    }

    @Override
    public void onPause() {
        DevLog.l(TAG, "onPause");
        mActive = false;

        // Cancelling here sets mIsSearchCanceled so a search ending later shows no not-found
        // dialog; the reload bar loses both its spinner and its button.
        mIsSearchCanceled = mUnrClient.cancelSearchDevices();
        if (mReloadBar != null) {
            mReloadBar.hideProgress();
            mReloadBar.setImageButton(0, null);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        DevLog.l(TAG, "onDestroy");
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        DevLog.d(TAG, ": onItemClick() called position:" + position);

        // Forwards only the row position to the subclass.
        onItemClick(position);
    }

    public void onNotify(DeviceRecord record) {
        DevLog.d(TAG, ": onNotify() called record.getModelName():"
                + record.getModelName());

        // Acts only while active and only for devices the subclass accepts. A UUID match with a
        // listed entry just marks that entry active without adding it; any other device goes to
        // updateUnregisteredDeviceList, which does nothing unless overridden.
        if (mActive) {
            if (shouldShowDevice(record)) {
                String detectedDeviceUuid = record.getUuid();

                List<DeviceRecord> list = mDeviceList;
                for (DeviceRecord recordInList : list) {
                    // if a device already in the list was detected,
                    // just visualize its active status
                    if (detectedDeviceUuid.equals(recordInList.getUuid())) {
                        update(recordInList, false);
                        return;
                    }
                }
                // the detected device is not in the list yet
                updateUnregisteredDeviceList(record);
            }
        }
    }

    @Override
    public void onErrorDialogDismiss() {
        DevLog.d(TAG, "onErrorDialogDismiss()");
        // The dialog can be dismissed after the fragment detaches; with no activity the reload bar
        // cannot be looked up, so nothing is done.
        if (getActivity() == null) {
            DevLog.d(TAG, "null == getActivity()");
        } else {
            setReloadBar(false);
            updateView();
        }
    }

    abstract int getNavbarTitleStringId();

    abstract DeviceRecord getDeviceRecord();

    abstract int getLayoutId();

    abstract void onItemClick(int position);

    abstract boolean shouldShowDevice(DeviceRecord record);

    /**
     * Hook for devices not yet listed; empty here.
     */
    protected void updateUnregisteredDeviceList(DeviceRecord record) {
    }

    abstract void updateView();

    abstract boolean shouldShowReloadButton();

    abstract void setTitleBarLeftButton();

    abstract void setDemoPlayerBar();

    abstract ConnectListAdapter getListAdapter();

    void searchDevice() {
        // The fragment is passed for both listener roles; clearing the cancel flag lets a search
        // that runs to completion show the not-found help.
        SearchDeviceTask searchDeviceTask = new SearchDeviceTask(this, this,
                mUnrClient);
        searchDeviceTask.execute();
        mIsSearchCanceled = false;
    }

    void update(final DeviceRecord record, final boolean addtoList) {

        // List and adapter changes are posted to the UI thread, where adapter data must be
        // changed. The record is marked active in place, so the same object in mDeviceList changes
        // even when addtoList is false.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                record.setActive(true);
                if (addtoList) {
                    mDeviceList.add(record);
                }
                getListAdapter().updateData(mDeviceList);
            }
        });
    }

    public void onSearchDeviceFinish() {
        DevLog.d(TAG, "onSearchDeviceFinish() called");
        DevLog.d(TAG, "search cancel: " + mIsSearchCanceled);
        // Nothing happens after onPause. While active, setBar in onResume has already set
        // mReloadBar, so it is not null here.
        if (mActive) {
            addActivityLog();

            // If the search was canceled (e.g. in onPause()), don't show the
            // NOT FOUND dialog.
            if (!mIsSearchCanceled) {
                showNotFoundHelpDialog();
            }
            mReloadBar.hideProgress();
            // Either offers a manual reload or rebuilds the list at once, as the subclass decides.
            if (shouldShowReloadButton()) {
                showReloadButton();
            } else {
                updateView();
            }
        }
    }

    /**
     * Override to add a log to the activity log list after device search.
     */
    void addActivityLog() {
        DevLog.i(TAG, "not add set device list log");
    }

    protected void showNotFoundHelpDialog() {
        DevLog.i(TAG, "not show NotFoundHelpDialog");
    }

    private void setCustomTitleBar() {
        mTitleBar = ((NavigationBar) getActivity().findViewById(R.id.navigation_bar));
        // A marquee title scrolls only while its view is selected, hence the setSelected call.
        mTitleBar.setTitleEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTitleBar.setSelected(true);
        mTitleBar.setTitle(getString(getNavbarTitleStringId()));
        if (mDeviceRecord != null) {
            mTitleBar.setSubtitle(mDeviceRecord.getName(), mDeviceRecord.isDemoDevice());
        } else {
            // no device record: show an empty subtitle
            mTitleBar.setSubtitle("", false);
        }
        setTitleBarLeftButton();
        // The right side always gets the connect hint here; subclasses choose the left button in
        // setTitleBarLeftButton.
        setTitleBarButton(NavigationBar.ButtonPlace.RIGHT,
                TitleButtonType.HINT_CONNECT, false);
    }


    private void setReloadBar(boolean reloadButton) {
        mReloadBar = ((ReloadBar) getActivity().findViewById(R.id.reload_bar));
        mReloadBar.setSelected(true);
        // Progress is kept when asked for or already running, so a search in progress is not
        // replaced by a reload button; 0 and null clear the image button.
        if (!reloadButton || mReloadBar.isShowingProgress()) {
            mReloadBar.showProgress();
            mReloadBar.setImageButton(0, null);
        } else {
            showReloadButton();
        }
    }

    /**
     * Tapping the button switches to progress and calls updateView; does nothing before the reload
     * bar has been looked up.
     */
    protected void showReloadButton() {
        if (mReloadBar != null) {
            mReloadBar.setImageButton(R.drawable.ic_navibar_reload,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mReloadBar.showProgress();
                            mReloadBar.setImageButton(0, null);
                            updateView();
                        }
                    });
        }
    }

    /**
     * Header marker at the front of the list.
     */
    void insertRegisterSeparator() {
        DeviceRecord record = new DeviceRecord();
        record.setName(ConnectListAdapter.REGISTERED_SEPARATOR);
        mDeviceList.add(0, record);
    }

    /**
     * Inserted before the last entry: with [header, A, B, demo] of size 4 it goes to index 3,
     * giving [header, A, B, demo header, demo]. An empty list gives index -1 and throws
     * IndexOutOfBoundsException.
     */
    void insertDemoPlayerSeparator() {
        DeviceRecord record = new DeviceRecord();
        record.setName(ConnectListAdapter.DEMOPLAYER_SEPARATOR);
        mDeviceList.add(mDeviceList.size() - 1, record);
    }

    /**
     * Appended at the end, so devices added afterwards fall under this header.
     */
    void insertUnregisterSeparator() {
        DeviceRecord record = new DeviceRecord();
        record.setName(ConnectListAdapter.UNREGISTERED_SEPARATOR);
        mDeviceList.add(record);
    }

    void setTitleBarButton(NavigationBar.ButtonPlace place, TitleButtonType buttonType,
            boolean animation){
        // Does nothing until setCustomTitleBar has found the title bar; the animation flag is
        // passed through to NavigationBar.
        if (mTitleBar != null) {
            switch (buttonType) {
                case BACK:
                    mTitleBar.setButton(place,
                            getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                            mBackButtonListener, animation);
                    break;
                case DEVICE:
                    mTitleBar
                            .setButton(
                                    place,
                                    getString(R.string.IDMR_TEXT_COMMON_SELECT_DEVICE_STRING),
                                    getDeviceButtonListener(),
                                    animation);
                    break;
                case HINT_CONNECT:
                    mTitleBar.setImageButton(place, R.drawable.ic_navibar_hint,
                            mHintConnectBtnListener, animation);
                    break;
                case HINT_UNREGI:
                    mTitleBar.setImageButton(place, R.drawable.ic_navibar_hint,
                            mHintUnregiBtnListener, animation);
                    break;
                // NONE clears the button by passing null text and a null listener.
                case NONE:
                    mTitleBar.setButton(place, null, null, animation);
                    break;
                default:
                    break;
            }
        }
    }

    void hideReloadBar(View v) {
        View reloadBar = v.findViewById(R.id.reload_bar);
        if (reloadBar != null) {
            reloadBar.setVisibility(View.GONE);
        }
    }

    /**
     * Buttons that setTitleBarButton can place in the title bar.
     */
    enum TitleButtonType {
        BACK,
        DEVICE,
        HINT_CONNECT,
        HINT_UNREGI,
        NONE,
    }

    /**
     * Implemented by the host activity; type is one of the two DEVICE_TYPE constants.
     */
    public interface OnDeviceSelectedListener {

        public static final int DEVICE_TYPE_REGISTERED = 0;
        public static final int DEVICE_TYPE_UNREGISTERED = 1;

        void onDeviceSelected(int type, DeviceRecord record);
    }
}
