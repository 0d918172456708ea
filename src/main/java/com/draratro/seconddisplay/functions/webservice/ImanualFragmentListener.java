/*
 * Ties the i-manual function to its web fragment. The constructor reads the manual URL from the
 * current device record and gives it to the fragment as its EXTRA_TEXT start page. Reselecting the
 * function loads that URL again as a LINK action.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.functions.LauncherActivity;

/**
 * Opens the i-manual web function: the manual page that the current device gives, shown in the
 * fragment; choosing the function again while it shows goes back to the manual's first page.
 */
public class ImanualFragmentListener extends LauncherActivity.FragmentFunctionListener {

	private final String mUrl;

	public ImanualFragmentListener(LauncherActivity activity, Fragment fragment, CharSequence title, String value) {
		super(activity, fragment, title);
		// Read once, so a later change of the current device doesn't change the URL this listener
		// loads.
		mUrl = ((MediaRemote) activity.getApplication()).getUnrClient().getCurrentDeviceRecord()
				.getImanualUrl();
		// The fragment is not added yet, so it still takes its arguments.
		Bundle arguments = new Bundle();
		arguments.putString(Intent.EXTRA_TEXT, mUrl);
		fragment.setArguments(arguments);
	}

	@Override
	protected void onFunctionReselected() {
		// The cast below requires the fragment to be a PlaneWebFragment.
		super.onFunctionReselected();
		((PlaneWebFragment) getFragment()).onWebAction(WebControlBar.WebActionType.LINK, mUrl);
	}
}
