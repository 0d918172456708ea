/*
 * One immutable sharing service that converts to and from JSON with the keys id, name and
 * maxLength, so toJson output read back by fromJson gives the same three values.
 */
package com.draratro.seconddisplay.common.social;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One sharing service offered by the social-network server: its id, the name shown for it and
 * the longest text it takes (0: no limit).
 */
public class SNItem implements Serializable {

    private final String mId;
    private final String mName;
    private final int mMaxLength;

    public SNItem(String id, String name, int maxLength) {
        mId = id;
        mName = name;
        mMaxLength = maxLength;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    /** Reads a service as the server and the stored preferences give it. */
    public static SNItem fromJson(JSONObject json) {
        // Missing keys give "" for id and name and 0 for maxLength, and 0 reads as no limit.
        return new SNItem(json.optString("id"), json.optString("name"), json.optInt("maxLength"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", mId).put("name", mName).put("maxLength", mMaxLength);
    }
}
