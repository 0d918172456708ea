/*
 * Thumbnail row for a CD: it binds the base class's image, genre and release-date helpers to the
 * CD thumbnail layout, and supplies the CD-specific disc and unknown-image drawables.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.view.R;

public class DiscInfoMusicThumbnailItem extends DiscInfoAbstractThumbnailItem {

    public DiscInfoMusicThumbnailItem(Context context, ContentInfo info) {
        super(context, info);
    }

    @Override
    public int getLayout() {
        return R.layout.discinfo_cd_thumbnail_item;
    }

    @Override
    public void render(View view) {

        // Image
        ImageView thumbnail = (ImageView) view.findViewById(R.id.image_thumbnail);
        // Each view is looked up by id in the CD layout and handed to the matching base-class
        // setter.
        setThumbnailView(thumbnail);

        // Genre
        TextView genreView = (TextView) view.findViewById(R.id.discinfo_cd_genre_summary);
        setGenreView(genreView);

        // Released
        TextView releasedView = (TextView) view.findViewById(R.id.discinfo_cd_released_summary);
        setReleasedView(releasedView);

    }

    @Override
    protected int getDiscImgResource(String category) {
        // The category argument is not consulted, so every music item gets the CD disc image.
        return R.drawable.ic_discinfo_defaultdisc_cd;
    }

    @Override
    protected int getUnknownImgResource() {
        return R.drawable.ic_dischistory_unknown_image_music;
    }
}
