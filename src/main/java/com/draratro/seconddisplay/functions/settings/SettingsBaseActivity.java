/*
 * Base for settings screens. On creation it reads a help type from the launching intent, stored
 * under SettingsFragment's simple class name, and hands it to subclasses for their help button.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;

public abstract class SettingsBaseActivity extends FragmentActivity {
	private static final String TAG = SettingsBaseActivity.class.getSimpleName();
	private HelpDialogFragment.HelpType mHelpType;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DevLog.d(TAG, ">> onCreate");

		final Intent intent = getIntent();
		if (intent != null) {
			mHelpType = (HelpDialogFragment.HelpType) intent
					.getSerializableExtra(SettingsFragment.class.getSimpleName());
			DevLog.d(TAG, ">> HelpType : " + mHelpType);
		}
	}

	/**
	 * Null when the activity had no intent or the extra was absent.
	 */
	public HelpDialogFragment.HelpType getCurrentHelpType() {
		return mHelpType;
	}

}
