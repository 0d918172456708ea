package com.draratro.seconddisplay.util;

import android.content.Context;

/**
 * Shows one toast at a time: a new toast replaces the one on screen.
 */
public class ToastUtil {

	/**
	 * Shows the string resId for duration (a Toast.LENGTH_* value).
	 */
	public static void showToast(Context context, int resId, int duration) {
		throw new UnsupportedOperationException();
	}

	public static void cancelToast() {
		throw new UnsupportedOperationException();
	}
}
