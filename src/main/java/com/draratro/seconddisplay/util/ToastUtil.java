/*
 * Keeps at most one toast alive: each showToast cancels the previous toast through the shared
 * sToast before it shows its own.
 */
package com.draratro.seconddisplay.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new toast replaces the one on screen.
 */
public class ToastUtil {

	/**
	 * The toast last shown, or null once it has been cancelled.
	 */
	private static Toast sToast;

	/**
	 * Shows the string resId for duration (a Toast.LENGTH_* value).
	 */
	public static void showToast(Context context, int resId, int duration) {
		// Runs even for a 0 id, so such a call still clears the toast on screen.
		cancelToast();
		// A 0 id (a code with no message of its own) shows no toast.
		if (resId != 0) {
			sToast = Toast.makeText(context, resId, duration);
			sToast.show();
		}
	}

	public static void cancelToast() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}
}
