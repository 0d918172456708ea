package com.draratro.seconddisplay.common.unr;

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
    private final Map<UnrClient.HistoryType, Response> mResponses =
            new EnumMap<UnrClient.HistoryType, Response>(UnrClient.HistoryType.class);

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
