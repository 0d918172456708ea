/*
 * Hosts the free-cursor pad and a text-input screen inside the remote container, keeping the
 * navigation bar title and buttons in step with whichever is current. The two fragments are
 * created once in onInitialCreateView, and onCreateView selects the pad each time the view is
 * built. The fragment also launches BookmarkActivity and, when it returns an access error, deletes
 * the current device and goes back to the connection screen. Animation and scroll-bar calls are
 * forwarded to the pad once it exists.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.view.R;

/**
 * The FreePad function container class.
 */
public class FreePadContainerFragment extends RemoteContainerFragment {

    private static final String TAG = FreePadContainerFragment.class.getSimpleName();

    /**
     * Created in initialize and null before the first onInitialCreateView, which is why every
     * forwarding method checks it before casting to FreePadFragment.
     */
    private Fragment mFreePadFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.remote_container_fragmene;
    }

    /** Constructor. */
    public FreePadContainerFragment() {
        super(R.id.remote_fragment_frame);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Initialize. */
    private void initialize() {
        mFreePadFragment = new FreePadFragment();
        // The pad and a text-input fragment built with a service string are registered with the
        // base class, and this fragment is set as the text-input change listener.
        super.setFunctions(mFreePadFragment,
                new TextInputFragment("service:sony.com:mediaremote:freepad"));
        super.setTextInputChangeListener(this);
    }

    @Override
    protected void onInitialCreateView(final View view, final Bundle savedInstanceState) {
        DevLog.l(TAG, "onInitialCreateView()");
        super.onInitialCreateView(view, savedInstanceState);
        // Runs after the base class's initial view setup, so the fragments exist before
        // onCreateView selects one.
        initialize();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The pad is selected on each view creation; the title and buttons then follow whichever
        // fragment the base class reports as current.
        selectFragment(mFreePadFragment, false, false, false);
        if (getCurrentFragment() instanceof FreePadFragment) {
            setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_FREE_CURSOR_REMOTE_STRING);
            setRemoteNavigationBarButtons(FRAGMENT_TYPE.REMOTE);

        } else if (getCurrentFragment() instanceof TextInputFragment) {
            setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_TEXT_INPUT_STRING);
            setRemoteNavigationBarButtons(FRAGMENT_TYPE.TEXT_INPUT);
        }

        return view;
    }

    @Override
    public boolean onBackPressed() {
        DevLog.l(TAG, "onBackPressed");
        boolean result = true;
        // Back on the text-input screen returns to the pad and consumes the press; on any other
        // screen the base class decides.
        if (getCurrentFragment() instanceof TextInputFragment) {
            moveToRemote(true);
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Only non-OK bookmark results with data are examined. For example, an AccessError dialog
        // confirmed with OK returns RESULT_CANCELED with the extra true, so the device is deleted;
        // a failure without an access error returns the extra false and nothing changes.
        if (requestCode == REQUEST_BOOKMARK_LIST && resultCode != Activity.RESULT_OK) {
            if (null != data) {
                // Check the access control.
                boolean isAccessError = data.getBooleanExtra(BookmarkActivity.class.getName(), false);
                if (isAccessError) {

                    // Remove the current device.
                    UnrClient unrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
                    // The record is deleted before the current device is cleared, because
                    // deleteDevice is given the current record.
                    unrClient.deleteDevice(unrClient.getCurrentDeviceRecord());
                    unrClient.clearCurrentDevice();

                    // Go back to the connection screen.
                    MainActivity.startConnectWithClear(getActivity());
                }
            }
        }

        // The base class still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Called when function animation start. */
    @Override
    public void onFunctionAnimStart() {
        DevLog.d(TAG, ">>> onFunctionAnimStart");
        if (null != mFreePadFragment) {
            ((FreePadFragment) mFreePadFragment).onFunctionAnimStart();
        }
    }

    /** Called when function animation end. */
    @Override
    public void onFunctionAnimEnd() {
        DevLog.d(TAG, ">>> onFunctionAnimEnd");
        if (null != mFreePadFragment) {
            ((FreePadFragment) mFreePadFragment).onFunctionAnimEnd();
        }
    }

    /** Show bookmark activity. */
    public void startBookmarkActivity() {
        Intent intent = new Intent(getActivity(), BookmarkActivity.class);
        // Results come back to onActivityResult under REQUEST_BOOKMARK_LIST.
        startActivityForResult(intent, REQUEST_BOOKMARK_LIST);
    }

    /** Move to text input without anim. */
    public void moveToTextInputWithoutAnim() {
        // Switches to text input with false passed for the animation flag, as the method name
        // states.
        super.moveToTextInput(false);
    }

    /** Set the scroll bar enable property.
     * @param isToEnable Is to enable the scroll bar
     */
    public void setScrollBarEnable(final boolean isToEnable) {
        // Does nothing if the pad has not been created yet.
        if (null != mFreePadFragment) {
            ((FreePadFragment) mFreePadFragment).setScrollBarEnable(isToEnable);
        }
    }
}
