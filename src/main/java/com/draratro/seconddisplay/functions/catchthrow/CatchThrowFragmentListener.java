/*
 * Links the catch-throw fragment to the launcher; reselecting the function reloads its page.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.support.v4.app.Fragment;

import com.draratro.seconddisplay.functions.LauncherActivity;

public class CatchThrowFragmentListener extends LauncherActivity.FragmentFunctionListener {

	CatchThrowFragment mCatchThrowFragment;

    public CatchThrowFragmentListener(LauncherActivity activity, Fragment fragment, CharSequence title) {
        super(activity, fragment, title);
        // The fragment passed in must be a CatchThrowFragment, otherwise the cast throws.
        mCatchThrowFragment = (CatchThrowFragment) getFragment();
    }

	@Override
	protected void onFunctionReselected() {
		super.onFunctionReselected();
		mCatchThrowFragment.reload();
	}
}
