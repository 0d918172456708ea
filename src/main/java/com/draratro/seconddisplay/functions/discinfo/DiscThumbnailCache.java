/*
 * Covers are kept in a static map keyed by image URL until clear is called, so a cover is fetched
 * once per URL. Failed fetches are not stored, so the next call for that URL tries again.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.util.ImageUtil;

import java.util.HashMap;

/**
 * Loads and caches the cover image of a disc's content and hands it (or null) to a listener.
 */
public class DiscThumbnailCache {

    /** The covers fetched so far, by their URL. */
    private static final HashMap<String, Drawable> sCovers = new HashMap<String, Drawable>();

    /**
     * Hands the content's cover to listener on the UI thread: at once when cached or when the
     * content has none (null), else once fetched (null when it can't be had).
     */
    public static void getDrawable(ContentInfo contentInfo,
            final ImageUtil.GetDrawableListener listener) {
        final String url = contentInfo.getImageUrl();
        // A null URL and an empty URL both count as no cover.
        if (TextUtils.isEmpty(url)) {
            listener.onGetDrawable(null);
        } else if (sCovers.containsKey(url)) {
            listener.onGetDrawable(sCovers.get(url));
        } else {
            ImageUtil.getDrawableFromUrl(url, new ImageUtil.GetDrawableListener() {
                @Override
                public void onGetDrawable(Drawable drawable) {
                    // A null drawable is passed on but not cached, so a later call fetches again.
                    if (drawable != null) {
                        sCovers.put(url, drawable);
                    }
                    listener.onGetDrawable(drawable);
                }
            });
        }
    }

    /**
     * Drops every cached cover; later calls fetch them again.
     */
    public static void clear() {
        sCovers.clear();
    }
}
