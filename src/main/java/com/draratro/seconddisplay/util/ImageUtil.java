/*
 * Loads images over HTTP and encodes bitmaps to PNG. getDrawableFromUrl starts a new thread for
 * each call, runs loadDrawable on it, then posts the result, null included, to the main looper so
 * the listener runs on the UI thread.
 */
package com.draratro.seconddisplay.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.draratro.seconddisplay.common.log.DevLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image helpers: fetching a drawable from a URL and encoding a bitmap.
 */
public class ImageUtil {

	private static final String LOG_TAG = ImageUtil.class.getSimpleName();
	private static final int TIMEOUT_MILLIS = 5000;

	/**
	 * Receives a drawable fetched by getDrawableFromUrl.
	 */
	public interface GetDrawableListener {
		void onGetDrawable(Drawable drawable);
	}

	/**
	 * Fetches the image at url in the background and hands it to listener on the UI thread;
	 * null when it can't be had.
	 */
	public static void getDrawableFromUrl(final String url, final GetDrawableListener listener) {
		// Made on the calling thread but bound to the main looper, so this may be called from any
		// thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final Drawable drawable = loadDrawable(url);
				handler.post(new Runnable() {
					public void run() {
						listener.onGetDrawable(drawable);
					}
				});
			}
		}, "image-fetch").start();
	}

	/**
	 * Fetches the image at url on this thread; null when it can't be had.
	 */
	public static Drawable loadDrawable(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after five seconds with an IOException, which
			// yields null.
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				// decodeStream returns null for data that is not an image, so that case also
				// yields null.
				return bitmap == null ? null : new BitmapDrawable(bitmap);
			} finally {
				// The connection is closed whether decoding succeeds or throws.
				connection.disconnect();
			}
		} catch (IOException e) {
			DevLog.w(LOG_TAG, "image " + url + ": " + e);
			return null;
		}
	}

	/**
	 * The bitmap as PNG bytes.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
