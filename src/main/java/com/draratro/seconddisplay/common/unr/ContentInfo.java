package com.draratro.seconddisplay.common.unr;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about a content (disc, broadcast or history entry) that a device reports.
 */
public class ContentInfo {

    private String mTitle;
    private String mUrl;
    private String mCategory;
    private String mGenre;
    private String mDateRelease;
    private String mFilmRating;
    private String mEdition;
    private String mDescription;
    private int mDurationSec;
    private List<CastInfo> mActorList = new ArrayList<CastInfo>();
    private List<CastInfo> mArtistList = new ArrayList<CastInfo>();
    private List<CastInfo> mDirectorList = new ArrayList<CastInfo>();
    private List<CastInfo> mProducerList = new ArrayList<CastInfo>();
    private List<CastInfo> mScreenWriterList = new ArrayList<CastInfo>();
    private List<TrackInfo> mTrackList = new ArrayList<TrackInfo>();

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getDateRelease() {
        return mDateRelease;
    }

    public String getFilmRating() {
        return mFilmRating;
    }

    public String getEdition() {
        return mEdition;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getDurationSec() {
        return mDurationSec;
    }

    public List<CastInfo> getActorList() {
        return mActorList;
    }

    public List<CastInfo> getArtistList() {
        return mArtistList;
    }

    public List<CastInfo> getDirectorList() {
        return mDirectorList;
    }

    public List<CastInfo> getProducerList() {
        return mProducerList;
    }

    public List<CastInfo> getScreenWriterList() {
        return mScreenWriterList;
    }

    public List<TrackInfo> getTrackList() {
        return mTrackList;
    }
}
