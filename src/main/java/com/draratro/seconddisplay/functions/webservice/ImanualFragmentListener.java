package com.draratro.seconddisplay.functions.webservice;

import android.support.v4.app.Fragment;

import com.draratro.seconddisplay.functions.LauncherActivity;

/**
 * Opens the i-manual web function; the item value tells which manual to show.
 */
public class ImanualFragmentListener extends LauncherActivity.FragmentFunctionListener {

	private final String mValue;

	public ImanualFragmentListener(LauncherActivity activity, Fragment fragment, CharSequence title, String value) {
		super(activity, fragment, title);
		mValue = value;
	}
}
