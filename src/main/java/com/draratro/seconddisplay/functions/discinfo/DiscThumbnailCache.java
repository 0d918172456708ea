package com.draratro.seconddisplay.functions.discinfo;

import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.util.ImageUtil;

/**
 * Loads and caches the cover image of a disc's content and hands it (or null) to a listener.
 */
public class DiscThumbnailCache {

    public static void getDrawable(ContentInfo contentInfo,
            ImageUtil.GetDrawableListener listener) {
        throw new UnsupportedOperationException();
    }

    public static void clear() {
        throw new UnsupportedOperationException();
    }
}
