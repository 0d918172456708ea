package com.draratro.seconddisplay.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Image helpers: fetching a drawable from a URL and encoding a bitmap.
 */
public class ImageUtil {

	/**
	 * Receives a drawable fetched by getDrawableFromUrl.
	 */
	public interface GetDrawableListener {
		void onGetDrawable(Drawable drawable);
	}

	/**
	 * Fetches the image at url and hands it to listener.
	 */
	public static void getDrawableFromUrl(String url, GetDrawableListener listener) {
		throw new UnsupportedOperationException();
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		throw new UnsupportedOperationException();
	}
}
