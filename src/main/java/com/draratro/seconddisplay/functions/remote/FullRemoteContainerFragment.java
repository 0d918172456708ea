/*
 * Holds the full remote screen and its text input screen as two children of
 * RemoteContainerFragment and switches between them. The children are created in
 * onInitialCreateView. onCreateView then selects the full remote and sets the navigation bar title
 * and buttons to match whichever child is current. Back from text input returns to the remote.
 * Function animation callbacks and category moves are forwarded to the full remote child.
 */
package com.draratro.seconddisplay.functions.remote;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class FullRemoteContainerFragment extends RemoteContainerFragment {

    private static final String TAG = FullRemoteContainerFragment.class.getSimpleName();

    /**
     * This is held as a plain Fragment and cast to FullRemoteFragment where it is used. It stays
     * null until initialize runs, which is why the forwarding methods check it.
     */
    private Fragment mFullRemoteFragment;

    //--------------------------------------------------------------------------------
    // constructor/destructor
    //--------------------------------------------------------------------------------
    public FullRemoteContainerFragment() {
        // The superclass places the child fragments into this frame ID.
        super(R.id.remote_fragment_frame);
    }

    //--------------------------------------------------------------------------------
    // override method
    //--------------------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.remote_container_fragmene;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Initializes the current instance.
     */
    private void initialize() {
        // Both children are built here, and the text input child receives the service string
        // shown.
        mFullRemoteFragment = new FullRemoteFragment(true);
        super.setFunctions(mFullRemoteFragment, new TextInputFragment("service:sony.com:mediaremote:fullremote"));
        // Registers this container as the text input change listener.
        super.setTextInputChangeListener(this);
    }

    @Override
    protected void onInitialCreateView(View view,
            Bundle savedInstanceState) {
        DevLog.l(TAG, "onInitialCreateView()");
        super.onInitialCreateView(view, savedInstanceState);
        // This runs after the superclass setup, so the base view is ready before the children are
        // created.
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // super.onCreateView creates the children on the first call, so it comes first. The title
        // and buttons then follow whichever child is current.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        selectFragment(mFullRemoteFragment, false, false, false);

        // If the current child is neither type, the title and buttons are left as they are.
        if (getCurrentFragment() instanceof FullRemoteFragment) {
            setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_FULL_REMOTE_STRING);
            setRemoteNavigationBarButtons(FRAGMENT_TYPE.REMOTE);

            // The full remote child's onResume is called directly here, right after it has been
            // selected.
            mFullRemoteFragment.onResume();
        } else if (getCurrentFragment() instanceof TextInputFragment) {
            setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_TEXT_INPUT_STRING);
            setRemoteNavigationBarButtons(FRAGMENT_TYPE.TEXT_INPUT);
        } 
        
        return view;
    }

    @Override
    public boolean onBackPressed() {
        boolean ret = true;

        DevLog.l(TAG, "onBackPressed");

        // From text input, back returns to the remote and the press is consumed. In any other
        // state the superclass decides.
        if (getCurrentFragment() instanceof TextInputFragment) {
            moveToRemote(true);
        } else {
            ret = super.onBackPressed();
        }

        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
    }

    @Override
    public void onFunctionAnimStart() {
        DevLog.d(TAG, ">>> onFunctionAnimStart");

        // The null check covers calls that arrive before onInitialCreateView has created the
        // child.
        if (mFullRemoteFragment != null) {
            ((FullRemoteFragment) mFullRemoteFragment).onFunctionAnimStart();
        }
    }

    @Override
    public void onFunctionAnimEnd() {
        DevLog.d(TAG, ">>> onFunctionAnimEnd");

        if (mFullRemoteFragment != null) {
            ((FullRemoteFragment) mFullRemoteFragment).onFunctionAnimEnd();
        }
    }

    /**
     * Move to the specified category page.
     * 
     * @param category [IN] the category to move
     */
    public void moveToCategory(RemoteManager.RemoteCategory category) {
        // Moves to the specified category page.
        if (mFullRemoteFragment != null) {
            ((FullRemoteFragment) mFullRemoteFragment).moveTo(category);
        }
    }
    
    public void moveToTextInputWithoutAnim() {
        // Switches to the text input child without a transition animation.
        super.moveToTextInput(false);
    }
}
