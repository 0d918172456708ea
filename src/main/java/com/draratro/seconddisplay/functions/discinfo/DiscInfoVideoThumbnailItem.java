/*
 * Thumbnail row for BD and DVD discs: it copies the duration, rating and category out of
 * ContentInfo when it is built. On render it fills the image, genre and release date through
 * base-class helpers, and formats the duration and rating itself. The category captured at
 * construction decides which disc drawable getDiscImgResource returns.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.view.R;

/**
 * Implement of list item for video thumbnail(title and thumbnail image).
 */
public class DiscInfoVideoThumbnailItem extends DiscInfoAbstractThumbnailItem {
    /**
     * Whole seconds, converted to hours and minutes only when the row is rendered.
     */
    private final int mDurationSec;
    private final String mRatingStr;
    private final String mCategoryStr;
    private final Context mParent;

    public DiscInfoVideoThumbnailItem(Context context, ContentInfo info) {
        super(context, info);
        mParent = context;
        mDurationSec = info.getDurationSec();
        mRatingStr = info.getFilmRating();
        mCategoryStr = info.getCategory();
    }

    @Override
    public int getLayout() {
        return R.layout.discinfo_bddvd_thumbnail_item;
    }

    @Override
    public void render(View view) {

        // Thumbnail
        ImageView thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
        setThumbnailView(thumbnail);

        // Genre
        TextView genreView = (TextView) view.findViewById(R.id.discinfo_bddvd_genre_summary);
        setGenreView(genreView);

        // Duration
        TextView durationView = (TextView) view.findViewById(R.id.discinfo_bddvd_duration_summary);
        setDuraionView(durationView);

        // Rating
        TextView ratingView = (TextView) view.findViewById(R.id.discinfo_bddvd_rating_summary);
        setRatingView(ratingView);

        // Released
        TextView releasedView = (TextView) view.findViewById(R.id.discinfo_bddvd_released_summary);
        setReleasedView(releasedView);
    }

    private void setDuraionView(TextView view) {
        // When the layout has no such view, the duration line is skipped.
        if (view != null) {
            // translate seconds to "h:mm" format
            String time = transDurationStr(mDurationSec);

            // ex. Duration: 1:45
            view.setText(mParent.getString(R.string.IDMR_TEXT_DISC_PROPERTY_DURATION_STRING) + ": "
                    + time);
        }
    }

    private void setRatingView(TextView view) {
        if (view != null) {
            // ex. Rating: PG
            view.setText(mParent.getString(R.string.IDMR_TEXT_DISC_PROPERTY_RATING_STRING) + ": "
                    + mRatingStr);
        }
    }

    /**
     * Transform to the String of the form "h:mm"
     * 
     * @param durationSec duration in seconds
     * @return Transformed String
     */
    private String transDurationStr(int durationSec) {

        // Integer division drops the leftover seconds, and hours are not capped. For 6300 seconds,
        // 6300 / 3600 gives 1 hour and (6300 % 3600) / 60 = 2700 / 60 gives 45 minutes, shown as
        // 1:45; 59 seconds gives 0 hours and 0 minutes.
        int durationHour = durationSec / 3600;
        int durationMin = (durationSec % 3600) / 60;

        // Minutes are padded to two places to keep the "h:mm" form.
        String hourString = Padding.paddingZero(durationHour, 1);
        String minuteString = Padding.paddingZero(durationMin, 2);

        return hourString + ":" + minuteString;
    }

    @Override
    protected int getDiscImgResource(String category) {
        // The stored category is compared, not the argument; only an exact "BD" or "DVD" gets a
        // drawable, and any other value returns 0.
        int id = 0;   // neither BD nor DVD
        if (mCategoryStr.equals("BD")) {
            id = R.drawable.ic_discinfo_defaultdisc_bd;
        } else if (mCategoryStr.equals("DVD")) {
            id = R.drawable.ic_discinfo_defaultdisc_dvd;
        }
        return id;
    }

    @Override
    protected int getUnknownImgResource() {
        return R.drawable.ic_dischistory_unknown_image_video;
    }

}
