/*
 * Hosts two child screens, disc information and disc history, in one container frame and switches
 * between them while keeping the navigation bar title and button in step. The child shown when the
 * view is created depends first on a one-shot type set by setDiscInfoToContainer or
 * setDiscHistoryToContainer, otherwise on the function id given at construction. In the history
 * function, choosing an entry moves to disc information and Back returns to history. Both children
 * are created once and reused, and the visible one has its background thread cancelled when the
 * view is destroyed.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.ContainerFragment;
import com.draratro.seconddisplay.view.R;

public class DiscContainerFragment extends ContainerFragment implements
        DiscHistoryFragment.OnDiscHistorySelectedListener {

    private static final String TAG = DiscContainerFragment.class
            .getSimpleName();

    /**
     * Function id that picks the starting screen and decides whether Back from disc information is
     * handled here; compared against the two mediaremote service ids.
     */
    private final String mFragmentId;

    private DiscInfoFragment mDiscInfoFragment;
    private DiscHistoryFragment mDiscHistoryFragment;
    /**
     * Consumed and reset to NONE by the next onCreateView, so it affects only one view creation.
     */
    private FRAGMENT_TYPE mNextFragmentType = FRAGMENT_TYPE.NONE;

    enum FRAGMENT_TYPE {
        DISC_INFO, DISC_HISTORY, NONE
    }

    /**
     * Defaults to the disc history function.
     */
    public DiscContainerFragment() {
        super(R.id.dischistory_fragment_frame);

        initialize();
        mFragmentId = "service:sony.com:mediaremote:dischistory";
    }

    public DiscContainerFragment(String functionName) {
        super(R.id.dischistory_fragment_frame);

        initialize();
        mFragmentId = functionName;
    }

    private void
            initialize() {
        // The history fragment gets this container as its selection listener, so
        // onDiscHistorySelected runs when an entry is chosen.
        mDiscHistoryFragment = new DiscHistoryFragment(this);
        mDiscInfoFragment = new DiscInfoFragment();
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        DevLog.l(TAG, "onInitialCreateView()");
        super.onInitialCreateView(view, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dischistory_container_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Fragment fragment = null;
        // Gets the display fragment.
        if (!mNextFragmentType.equals(FRAGMENT_TYPE.NONE)) {
            if (mNextFragmentType.equals(FRAGMENT_TYPE.DISC_INFO)) {
                fragment = mDiscInfoFragment;
            } else if (mNextFragmentType.equals(FRAGMENT_TYPE.DISC_HISTORY)) {
                fragment = mDiscHistoryFragment;
            }
            mNextFragmentType = FRAGMENT_TYPE.NONE;
        } else if (mFragmentId
                .equals("service:sony.com:mediaremote:discinfo")) {
            // The stored history type is set to InsertDisc before disc information is shown.
            StoreContentData
                    .setStoredContentHistoryType(UnrClient.HistoryType.InsertDisc);
            fragment = mDiscInfoFragment;
        } else if (mFragmentId
                .equals("service:sony.com:mediaremote:dischistory")) {
            mDiscHistoryFragment.setRefresh(true);
            fragment = mDiscHistoryFragment;
        }

        if (fragment != null) {
            // Displays the fragment.
            selectFragment(fragment, false, false, false);

            // Displays the title and top menu button on navigation bar.
            if (getCurrentFragment() instanceof DiscHistoryFragment) {
                setNavigationBarTitle(R.string.IDMR_TEXT_DISC_TITLE_DISC_HISTORY_STRING);
            } else if (getCurrentFragment() instanceof DiscInfoFragment) {
                setNavigationBarTitle(R.string.IDMR_TEXT_DISC_TITLE_DISC_INFORMATION_STRING);

                // The Return button appears only when disc information sits on top of the history
                // function, matching the one case onBackPressed handles.
                if (mFragmentId
                        .equals("service:sony.com:mediaremote:dischistory")) {
                    setNavigationBarButton(NavigationButtonType.RETURN);
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the visible child's background work so it does not keep running after the view is
        // gone.
        if (getCurrentFragment() instanceof DiscInfoFragment) {
            ((DiscInfoFragment) getCurrentFragment()).cancelThread();
        } else if (getCurrentFragment() instanceof DiscHistoryFragment) {
            ((DiscHistoryFragment) getCurrentFragment()).cancelThread();
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        DevLog.l(TAG, "onBackPressed()");

        // Consumed only in the history function while disc information is showing; every other
        // case returns false so the caller handles Back.
        if (mFragmentId.equals("service:sony.com:mediaremote:dischistory")
                && getCurrentFragment() instanceof DiscInfoFragment) {
            translateDiscHistoryFromDiscInfo(true);
            result = true;
        }

        return result;
    }

    // ------------------------------------------------------------------------
    // implements OnDiscHistorySelectedListener
    // ------------------------------------------------------------------------
    @Override
    public void onDiscHistorySelected() {
        // Ignored when detached from an activity or being removed, where switching children would
        // act on a finished container.
        if (null == getActivity() || isRemoving())
            return;
        DevLog.l(TAG, "onDiscHistorySelected");
        translateDiscInfoFromDiscHistory(true);
    }

    /**
     * Sets the disc information fragment to the container.
     */
    public void setDiscInfoToContainer() {
        mDiscHistoryFragment.setRefresh(true);
        // Only records the choice; the switch happens in the next onCreateView.
        mNextFragmentType = FRAGMENT_TYPE.DISC_INFO;
        StoreContentData
                .setStoredContentHistoryType(UnrClient.HistoryType.InsertDisc);
    }

    /**
     * Sets the disc history fragment to the container.
     */
    public void setDiscHistoryToContainer() {
        mDiscHistoryFragment.setRefresh(true);
        mNextFragmentType = FRAGMENT_TYPE.DISC_HISTORY;
    }

    /**
     * Displays the disc information fragment on screen.
     */
    public void showDiscInfo() {
        mDiscHistoryFragment.setRefresh(true);
        StoreContentData
                .setStoredContentHistoryType(UnrClient.HistoryType.InsertDisc);

        // From history this switches to information without animation; if information is already
        // showing it is reloaded in place.
        if (getCurrentFragment() instanceof DiscHistoryFragment) {
            translateDiscInfoFromDiscHistory(false);
        } else if (getCurrentFragment() instanceof DiscInfoFragment) {
            ((DiscInfoFragment) getCurrentFragment()).refresh();
        }
    }

    /**
     * Displays the disc history fragment on screen.
     */
    public void showDiscHistory() {
        if (getCurrentFragment() instanceof DiscHistoryFragment) {
            mDiscHistoryFragment.setRefresh(true);
            ((DiscHistoryFragment) getCurrentFragment()).refresh();
        } else if (getCurrentFragment() instanceof DiscInfoFragment) {
            // Returns to history only in the history function, since onBackPressed does nothing in
            // any other case.
            onBackPressed();
        }
    }

    private void translateDiscInfoFromDiscHistory(boolean isAnimation) {
        if (!(getCurrentFragment() instanceof DiscInfoFragment)) {
            // Title and button change only when selectFragment reports true.
            if (selectFragment(mDiscInfoFragment, isAnimation, false, true)) {
                setNavigationBarTitle(R.string.IDMR_TEXT_DISC_TITLE_DISC_INFORMATION_STRING);
                setNavigationBarButton(NavigationButtonType.RETURN);
            }
        }
    }

    private void translateDiscHistoryFromDiscInfo(boolean isAnimation) {
        if (!(getCurrentFragment() instanceof DiscHistoryFragment)) {

            if (selectFragment(mDiscHistoryFragment, isAnimation, true, false)) {
                setNavigationBarTitle(R.string.IDMR_TEXT_DISC_TITLE_DISC_HISTORY_STRING);
                setNavigationBarButton(NavigationButtonType.FUNCTIONS);
            }
        }
    }

    /**
     * Refreshes the screen belonging to this container's function; any other id does nothing.
     */
    public void showDisc() {

        if (mFragmentId.equals("service:sony.com:mediaremote:discinfo")) {
            showDiscInfo();
        } else if (mFragmentId.equals("service:sony.com:mediaremote:dischistory")) {
            showDiscHistory();
        }
    }

    @Override
    protected void reselectFragment(Fragment fragment) {

        // Selecting the child already shown reloads its content instead of replacing it.
        if (fragment instanceof DiscInfoFragment) {
            ((DiscInfoFragment) fragment).refresh();
        } else if (fragment instanceof DiscHistoryFragment) {
            ((DiscHistoryFragment) fragment).refresh();
        }
    }

}
