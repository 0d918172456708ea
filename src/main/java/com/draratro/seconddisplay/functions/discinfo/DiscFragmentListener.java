/*
 * Launcher function listener that refreshes the disc container when the user reselects the already
 * active function.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.support.v4.app.Fragment;

import com.draratro.seconddisplay.functions.LauncherActivity;

public class DiscFragmentListener extends LauncherActivity.FragmentFunctionListener {

    public DiscFragmentListener(LauncherActivity activity, Fragment fragment,
            CharSequence name) {

        super(activity, fragment, name);
    }

    /**
     * Reads getFragment() only after the base constructor has run; the cast requires a
     * DiscContainerFragment.
     */
    DiscContainerFragment mDiscFragment = (DiscContainerFragment) getFragment();

    @Override
    protected void
            onFunctionReselected() {
        super.onFunctionReselected();

        mDiscFragment.showDisc();
    }

}
