/*
 * Holds a track's name and artist as passed to its package-private constructor; outside the
 * package they can only be read.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * A track of a music content: name and artist.
 */
public class TrackInfo {

    private String mName;
    private String mArtist;

    TrackInfo(String name, String artist) {
        mName = name;
        mArtist = artist;
    }

    public String getName() {
        return mName;
    }

    public String getArtist() {
        return mArtist;
    }
}
