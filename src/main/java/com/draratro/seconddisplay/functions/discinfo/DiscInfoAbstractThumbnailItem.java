/*
 * Base for the thumbnail row of the disc information list, holding category, genre and release
 * date read from a ContentInfo, which must be non-null. Subclasses lay out the row and call the
 * setters; the thumbnail comes from DiscThumbnailCache, falling back to resources the subclass
 * picks per disc type.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.view.R;

import java.util.Arrays;

/**
 * Shows thumbnail image of disc, genre and released date.
 */
public abstract class DiscInfoAbstractThumbnailItem implements DiscInfoItemInterface {
    private final Context mParent;

    private final String mCategoryStr;

    private final String mGenreStr;

    private final String mReleasedStr;

    private final DiscInfoItemType mItemType = DiscInfoItemType.Thumbnail;

    /**
     * Only these categories reach getDiscImgResource; any other value, including null, uses
     * getUnknownImgResource.
     */
    private static final String DISC_CATEGORY[] = {
            "CD", "DVD", "BD"
    };

    private final ContentInfo mInfo;

    public DiscInfoAbstractThumbnailItem(Context context, ContentInfo info) {
        mParent = context;
        mCategoryStr = info.getCategory();
        mGenreStr = info.getGenre();
        mReleasedStr = info.getDateRelease();
        mInfo = info;
    }

    @Override
    public DiscInfoItemType getItemViewType() {
        return mItemType;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    /**
     * Called only with "CD", "DVD" or "BD".
     */
    protected abstract int getDiscImgResource(String discType);

    protected abstract int getUnknownImgResource();

    /**
     * Set thumbnail image
     * 
     * @param view : ImageView
     */
    protected void setThumbnailView(final ImageView view) {
        if (view != null) {
            // The image is set inside the callback, so a slow lookup may update the view after the
            // row has moved on.
            DiscThumbnailCache.getDrawable(mInfo, new ImageUtil.GetDrawableListener() {
                @Override
                public void onGetDrawable(Drawable drawable) {
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                    } else {
                        // Example: category "DVD" with no cached image gives
                        // getDiscImgResource("DVD"); category "LD" gives the unknown image.
                        if (Arrays.asList(DISC_CATEGORY).contains(mCategoryStr)) {
                            view.setImageResource(getDiscImgResource(mCategoryStr));
                        } else {
                            view.setImageResource(getUnknownImgResource());
                        }

                    }
                }
            });
        }
    }

    /**
     * Set genre name
     * 
     * @param view : TextView
     */
    protected void setGenreView(TextView view) {
        // Shown as "<genre label>: <genre>".
        if (view != null) {
            view.setText(mParent.getString(R.string.IDMR_TEXT_DISC_PROPERTY_GENRE_STRING) + ": "
                    + mGenreStr);
        }
    }

    /**
     * Set released date
     * 
     * @param view : TextView
     */
    protected void setReleasedView(TextView view) {
        // Shown as "<released label>: <date>", the date text used as stored.
        if (view != null) {
            view.setText(mParent.getString(R.string.IDMR_TEXT_DISC_PROPERTY_RELEASED_STRING) + ": "
                    + mReleasedStr);
        }
    }
}
