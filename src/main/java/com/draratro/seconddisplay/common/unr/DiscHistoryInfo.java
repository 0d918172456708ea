/*
 * Holds one device's disc history. fromXml builds it from a historyList document; when the history
 * can't be had, the one-argument constructor builds it so that every part carries the same error
 * Response. UnrClient.getDiscHistory creates it on a worker thread, and for the demo device it
 * overwrites the disc info with setDiscInfo before handing it to the UI thread. After that the
 * getters only read.
 */
package com.draratro.seconddisplay.common.unr;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The disc history of a device: the inserted disc, the video and music lists, and the response
 * of each part.
 */
public class DiscHistoryInfo {

    private ContentInfo mDiscInfo;
    private List<ContentInfo> mVideoList;
    private List<ContentInfo> mMusicList;
    /**
     * Holds each part's response. EnumMap.get returns null for NoHistory, because no constructor
     * path ever puts it.
     */
    private final Map<UnrClient.HistoryType, Response> mResponses =
            new EnumMap<UnrClient.HistoryType, Response>(UnrClient.HistoryType.class);

    /** A history whose every part has that response. */
    DiscHistoryInfo(Response response) {
        mResponses.put(UnrClient.HistoryType.InsertDisc, response);
        mResponses.put(UnrClient.HistoryType.Video, response);
        mResponses.put(UnrClient.HistoryType.Music, response);
    }

    /**
     * Reads a device's historyList document: a contentInformation per content in insertedDisc
     * (the disc in the device), videoHistory and musicHistory. A part the document lacks stays
     * null.
     */
    static DiscHistoryInfo fromXml(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Every part starts as OK, so a parsed document counts as success even when one of its
        // sections is missing.
        DiscHistoryInfo info = new DiscHistoryInfo(new Response(Response.ResultCode.OK, null));
        // The list that contentInformation elements go into; null means the inserted disc. End
        // tags are not tracked, so a section lasts until the next section tag.
        List<ContentInfo> part = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if ("insertedDisc".equals(tag)) {
                // A contentInformation with no section before it also lands in mDiscInfo, and when
                // there are several, the last one wins.
                part = null;
            } else if ("videoHistory".equals(tag)) {
                // A repeated videoHistory tag starts a fresh list, so only the last section's
                // entries remain.
                part = info.mVideoList = new ArrayList<ContentInfo>();
            } else if ("musicHistory".equals(tag)) {
                part = info.mMusicList = new ArrayList<ContentInfo>();
            } else if ("contentInformation".equals(tag)) {
                ContentInfo content = ContentInfo.fromXml(parser);
                if (part == null) {
                    info.mDiscInfo = content;
                } else {
                    part.add(content);
                }
            }
        }
        return info;
    }

    void setDiscInfo(ContentInfo discInfo) {
        mDiscInfo = discInfo;
    }

    public ContentInfo getDiscInfo() {
        return mDiscInfo;
    }

    public List<ContentInfo> getVideoList() {
        return mVideoList;
    }

    public List<ContentInfo> getMusicList() {
        return mMusicList;
    }

    public Response getResponse(UnrClient.HistoryType type) {
        return mResponses.get(type);
    }
}
