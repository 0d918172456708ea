/*
 * Parses a device's content description from an XML pull parser into one object. Text elements
 * fill single fields through setField, while cast and track elements append to their lists.
 * fromXml is the only writer, since the class has no setters. The list getters hand out the live
 * lists, so a caller that changes one changes the object. Absent fields stay null, the duration
 * stays 0 and the lists stay empty.
 */
package com.draratro.seconddisplay.common.unr;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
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
    private String mImageUrl;
    /**
     * The lists start empty rather than null, so callers can iterate them even when nobody is
     * credited.
     */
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

    /** The URL of the content's cover image, or null when it has none. */
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Reads a device's contentInformation element, from the start of its document or from its
     * start tag to its end: one element per field, and an element with name and role (or artist)
     * attributes per credited person or track. A missing name reads as "".
     */
    static ContentInfo fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        ContentInfo info = new ContentInfo();
        // The loop starts at the current event, so a parser already on the contentInformation
        // start tag works as well as a fresh one. It stops on that element's end tag without
        // consuming it, leaving the rest of a larger document to the caller.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG
                        && "contentInformation".equals(parser.getName()));
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            String name = parser.getAttributeValue(null, "name");
            name = name == null ? "" : name;
            // The role is read for every element but used only by the five cast kinds; a track
            // takes its artist attribute instead. For example, an actor element with name "A" and
            // role "Lead" adds CastInfo("A", "Lead") to the actor list.
            String role = parser.getAttributeValue(null, "role");
            if ("actor".equals(tag)) {
                info.mActorList.add(new CastInfo(name, role));
            } else if ("artist".equals(tag)) {
                info.mArtistList.add(new CastInfo(name, role));
            } else if ("director".equals(tag)) {
                info.mDirectorList.add(new CastInfo(name, role));
            } else if ("producer".equals(tag)) {
                info.mProducerList.add(new CastInfo(name, role));
            } else if ("screenWriter".equals(tag)) {
                info.mScreenWriterList.add(new CastInfo(name, role));
            } else if ("track".equals(tag)) {
                info.mTrackList.add(new TrackInfo(name, parser.getAttributeValue(null, "artist")));
            } else if (!"contentInformation".equals(tag)) {
                info.setField(tag, parser.nextText().trim());
            }
        }
        return info;
    }

    /**
     * Unknown tags are ignored, and a tag that repeats overwrites the earlier value.
     */
    private void setField(String tag, String value) {
        if ("title".equals(tag)) {
            mTitle = value;
        } else if ("url".equals(tag)) {
            mUrl = value;
        } else if ("category".equals(tag)) {
            mCategory = value;
        } else if ("genre".equals(tag)) {
            mGenre = value;
        } else if ("dateRelease".equals(tag)) {
            mDateRelease = value;
        } else if ("filmRating".equals(tag)) {
            mFilmRating = value;
        } else if ("edition".equals(tag)) {
            mEdition = value;
        } else if ("description".equals(tag)) {
            mDescription = value;
        } else if ("durationSec".equals(tag)) {
            // The trimmed text must be a plain decimal integer: "5400" gives 5400, while "" or
            // "90.5" throws NumberFormatException, which is unchecked and ends the whole parse.
            mDurationSec = Integer.parseInt(value);
        } else if ("imageUrl".equals(tag)) {
            mImageUrl = value;
        }
    }
}
