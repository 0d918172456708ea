/*
 * Sends the current page's URL, title and favicon through an UnrClient and fetches one back,
 * through static entry points only. Each operation requires a network or local URL. It then plays
 * a sound, records an entry with HistoryProvider and calls the listener. A listener is optional;
 * when given, its handle method sees the raw Response first and can stop the rest, and onCatch or
 * onThrow receives the result. A null content result or a rejected URL is shown as a long toast.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.ContentUrlInfo;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.settings.SoundEffect;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.util.NetworkUtil;
import com.draratro.seconddisplay.util.ToastUtil;
import com.draratro.seconddisplay.view.R;

/**
 * The typical usage of this class is:
 * <pre><code>
 *     // In throw side:
 *     CatchThrowClient.throwUrl(mUnrClient, mContext, url, title, faviconBitmap, null);
 *
 *     // In catch side:
 *     CatchThrowClient.catchUrl(mUnrClient, mContext, null);
 * </code></pre>
 */
public class CatchThrowClient {
    private static final String LOG_TAG = CatchThrowClient.class.getSimpleName();

    private CatchThrowClient() {
        // prohibits generating instance..
    }

    /**
     * Both methods are called from inside the GetContentUrlNotify callback: handleCatchResponse
     * first, and onCatch only after the URL check, sound and history have run.
     */
    public interface CatchListener {
        /**
         * @return true to go on with the catch.
         */
        boolean handleCatchResponse(Context context, Response response);

        void onCatch(String url, String title, Bitmap favicon);
    }

    public interface ThrowListener {
        /**
         * @return true to go on with the throw.
         */
        boolean handleThrowResponse(Context context, Response response);

        void onThrow();
    }

    /**
     * Catches URL.
     */
    public static void catchUrl(UnrClient unrClient, final Context context, final CatchListener listener) {
        // getContentUrl does not deliver the result directly; all work below happens in the notify
        // callback, and a cancel ends silently because onCancelNotify is empty.
        unrClient.getContentUrl(new UnrClient.GetContentUrlNotify() {
            @Override
            public void onGetContentUrlNotify(ContentUrlInfo info, Response response) {
                DevLog.d(LOG_TAG, "onGetContentUrlNotify");

                // With a null listener there is no veto: the response is still processed and
                // history written, just with no callback.
                if (listener != null) {
                    if (!listener.handleCatchResponse(context, response)) {
                        // Listener rejected the response, stops quietly.
                        return;
                    }
                }

                // response should have content URL
                if (info == null) {
                    DevLog.w(LOG_TAG, "catch failed");
                    ToastUtil.showToast(context.getApplicationContext(),
                            R.string.IDMR_TEXT_CAUTION_CATCH_STRING,
                            Toast.LENGTH_LONG);
                    return;
                }

                String url = info.getUrl();
                String title = info.getTitle();
                // The favicon bytes are decoded before the URL check and stored undecoded in
                // history. BitmapFactory returns null for bytes it cannot decode, so onCatch may
                // get a null favicon even when data was present.
                byte[] faviconData = info.getFaviconData();
                Bitmap favicon = null;
                if (faviconData != null) {
                    favicon = BitmapFactory.decodeByteArray(faviconData, 0, faviconData.length);
                }

                // A URL passes if either check accepts it; a URL that fails both is dropped after
                // the toast, with no sound, history or callback.
                if (!NetworkUtil.isNetworkUrl(url) && !NetworkUtil.isLocalUrl(url)) {
                    DevLog.w(LOG_TAG, "catch URL is invalid");
                    ToastUtil.showToast(context.getApplicationContext(),
                            R.string.IDMR_TEXT_CAUTION_CATCH_STRING,
                            Toast.LENGTH_LONG);
                    return;
                }

                // play sound
                SoundEffect.PlaySound(SoundEffect.SID_CATCH);
                // add history
                HistoryProvider.addHistory(context, url, title, faviconData, 0);
                // callback
                if (listener != null) {
                    // By this point history has been written with the raw favicon bytes and a last
                    // argument of 0, where the throw path passes 1.
                    listener.onCatch(url, title, favicon);
                }
            }

            @Override
            public void onCancelNotify() {
            }
        });
    }

    /**
     * Throws URL.
     */
    public static void throwUrl(UnrClient unrClient, final Context context, String url, String title,
                                Bitmap favicon, final ThrowListener listener) {

        // Validation happens before any call to unrClient, so an invalid URL is never sent and the
        // listener is never called.
        if (!NetworkUtil.isNetworkUrl(url) && !NetworkUtil.isLocalUrl(url)) {
            DevLog.w(LOG_TAG, "throw URL is not valid");
            ToastUtil.showToast(context.getApplicationContext(),
                    R.string.IDMR_TEXT_CAUTION_THROW_STRING,
                    Toast.LENGTH_LONG);
            return;
        }

        // A null or empty title is replaced by the URL text, both in the sent info and in the
        // history entry.
        if (TextUtils.isEmpty(title)) {
            title = url;
        }

        final ContentUrlInfo info = new ContentUrlInfo();
        info.setUrl(url);
        info.setTitle(title);
        if (favicon != null) {
            // The favicon is turned into bytes by ImageUtil and labelled image/bmp; without a
            // favicon, neither type nor data is set.
            info.setFaviconType("image/bmp");
            info.setFaviconData(ImageUtil.bitmapToByteArray(favicon));
        }
        unrClient.sendContentUrl(info, new UnrClient.SendContentUrlNotify() {
            @Override
            public void onSendContentUrlNotify(boolean isSuccess, Response response) {
                // isSuccess only reaches this log. Only handleThrowResponse decides whether a
                // failed send skips the sound, history and onThrow; with no listener, they always
                // run.
                DevLog.d(LOG_TAG, "onSendContentUrlNotify : " + isSuccess);
                if (listener != null) {
                    if (!listener.handleThrowResponse(context, response)) {
                        // Listener rejected the response, stops quietly.
                        return;
                    }
                }

                // play sound
                SoundEffect.PlaySound(SoundEffect.SID_THROW);
                // add history
                HistoryProvider.addHistory(context, info.getUrl(), info.getTitle(), info.getFaviconData(), 1);
                // callback
                if (listener != null) {
                    listener.onThrow();
                }
            }

            @Override
            public void onCancelNotify() {
            }
        });
    }
}
