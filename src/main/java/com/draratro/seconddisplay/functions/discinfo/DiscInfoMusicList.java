/*
 * Builds the list rows for a music disc from one ContentInfo. In order it adds a CD thumbnail row,
 * the base class's title rows, an artist section and a track section. All of them go into a single
 * list that is also handed to the base class, and create returns that same list.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;

import com.draratro.seconddisplay.common.unr.CastInfo;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.common.unr.TrackInfo;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement of list items for music.
 */
public class DiscInfoMusicList extends DiscInfoAbstractList {
    Context mContext;

    ContentInfo mInfo;
    private final List<DiscInfoItemInterface> mListItem;

    public DiscInfoMusicList(Context context, ContentInfo info) {
        super(context, info);
        this.mContext = context;
        this.mInfo = info;
        mListItem = new ArrayList<DiscInfoItemInterface>();
        // The base class receives this same list instance, which create later returns.
        super.setListItem(mListItem);
    }

    @Override
    public List<DiscInfoItemInterface> create() {

        // Thumnail
        createThumbnail();

        // Title
        createTitle();

        // Artist
        String categoryStr = mContext.getString(R.string.IDMR_TEXT_DISC_PROPERTY_ARTIST_STRING);
        List<CastInfo> artistInfo = mInfo.getArtistList();
        createContributorList(artistInfo, categoryStr);

        // Track
        createTrackInfo();

        return mListItem;

    }

    @Override
    protected void createThumbnail() {
        DiscInfoAbstractThumbnailItem thumbnail = new DiscInfoMusicThumbnailItem(mContext, mInfo);
        if (thumbnail != null) {
            mListItem.add(thumbnail);
        }
    }

    /**
     * Create track related information.
     */
    private void createTrackInfo() {
        List<TrackInfo> trackInfo = mInfo.getTrackList();

        // With no tracks, neither the track header nor any track row is added.
        if (!trackInfo.isEmpty()) {

            // Category
            String trackStr = mContext.getString(R.string.IDMR_TEXT_DISC_PROPERTY_TRACK_STRING);
            DiscInfoCategoryItem trackCategory = new DiscInfoCategoryItem(trackStr);
            mListItem.add(trackCategory);

            // Track
            for (int i = 0; i < trackInfo.size(); i++) {
                // Numbering starts at one, so the first track gets the prefix "1: " and a track
                // named Intro shows as "1: Intro".
                String trackNum = i + 1 + ": ";
                DiscInfoTitleItem trackName = new DiscInfoTitleItem(trackInfo.get(i).getName(),
                        null, trackNum);
                mListItem.add(trackName);

                // Each track adds two title rows: its name with the number, then its artist
                // without a prefix. Three tracks therefore give six rows after the header.
                DiscInfoTitleItem trackArtist = new DiscInfoTitleItem(trackInfo.get(i).getArtist(),
                        null, null);
                mListItem.add(trackArtist);
            }
        }
    }
}
