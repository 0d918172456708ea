/*
 * Wraps one private SharedPreferences file with typed getters and setters; each getter supplies
 * the default the app relies on when the key was never written. Every setter writes with commit(),
 * so the value is on disk when the setter returns, and the calling thread waits for that write.
 * Social items are kept as a single JSON array string and converted item by item through SNItem's
 * JSON methods.
 */
package com.draratro.seconddisplay.common.unr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNItem;

/**
 * Persistent preferences of the application: sound, activity log and social-network settings.
 */
public class PreferencesStorage {

    /**
     * This file is separate from UnrClient's phone file and device-record file, so keys here
     * cannot collide with keys there.
     */
    private static final String PREFERENCES_NAME = "preferences";
    private static final String KEY_SOUND_ENABLE = "sound_enable";
    private static final String KEY_ACTIVITY_LOG_ENABLE = "activity_log_enable";
    private static final String KEY_AGREED_TO_PIM = "agreed_to_pim";
    private static final String KEY_PIM_VERSION = "pim_version";
    private static final String KEY_PIM_EXPIRE_TIME = "pim_expire_time";
    private static final String KEY_SN_ITEMS = "sn_items";
    private static final String KEY_SSS_API_URL = "sss_api_url";
    private static final String KEY_TOKEN = "token";

    private final SharedPreferences mPreferences;

    public PreferencesStorage(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Sound effects are on until the user turns them off. */
    public boolean getSoundEnable() {
        return mPreferences.getBoolean(KEY_SOUND_ENABLE, true);
    }

    public void setSoundEnable(boolean enable) {
        mPreferences.edit().putBoolean(KEY_SOUND_ENABLE, enable).commit();
    }

    /** The activity log is uploaded only after the user has agreed to it. */
    public boolean getActivityLogEnable() {
        return mPreferences.getBoolean(KEY_ACTIVITY_LOG_ENABLE, false);
    }

    public void setActivityLogEnable(boolean enable) {
        mPreferences.edit().putBoolean(KEY_ACTIVITY_LOG_ENABLE, enable).commit();
    }

    /**
     * Returns false until setAgreedToPIM(true) is called; nothing here ties the flag to the stored
     * PIM version.
     */
    public boolean isAgreedToPIM() {
        return mPreferences.getBoolean(KEY_AGREED_TO_PIM, false);
    }

    public void setAgreedToPIM(boolean agreed) {
        mPreferences.edit().putBoolean(KEY_AGREED_TO_PIM, agreed).commit();
    }

    /** The version of the privacy policy the user accepted; null before any. */
    public String getPimVersion() {
        return mPreferences.getString(KEY_PIM_VERSION, null);
    }

    public void setPimVersion(String version) {
        mPreferences.edit().putString(KEY_PIM_VERSION, version).commit();
    }

    /** Until when (Unix seconds) the stored social config holds; 0 before any. */
    public long getPimExpireTime() {
        return mPreferences.getLong(KEY_PIM_EXPIRE_TIME, 0);
    }

    public void setPimExpireTime(long expireTime) {
        mPreferences.edit().putLong(KEY_PIM_EXPIRE_TIME, expireTime).commit();
    }

    /** The sharing services of the stored social config; empty before any. */
    public List<SNItem> getSNItems() {
        List<SNItem> items = new ArrayList<SNItem>();
        // A malformed stored string yields nothing. If one element is not a JSON object, the items
        // before it are kept and the rest are dropped.
        try {
            // The "[]" default makes a key that was never written parse as an empty array.
            JSONArray array = new JSONArray(mPreferences.getString(KEY_SN_ITEMS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(SNItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        return items;
    }

    public void setSNItems(List<SNItem> items) {
        JSONArray array = new JSONArray();
        try {
            // A null list stores an empty array, which getSNItems reads back as an empty list.
            for (int i = 0; items != null && i < items.size(); i++) {
                array.put(items.get(i).toJson());
            }
        } catch (JSONException e) {
            DevLog.stackTrace(e);
        }
        mPreferences.edit().putString(KEY_SN_ITEMS, array.toString()).commit();
    }

    /** The sharing server's base URL, from the stored social config. */
    public String getSssApiUrl() {
        return mPreferences.getString(KEY_SSS_API_URL, null);
    }

    public void setSssApiUrl(String url) {
        mPreferences.edit().putString(KEY_SSS_API_URL, url).commit();
    }

    /** The token the sharing server gave this phone; null when it has none. */
    public String getToken() {
        return mPreferences.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        mPreferences.edit().putString(KEY_TOKEN, token).commit();
    }

    public void clearToken() {
        // Removing the key, rather than storing null, makes getToken fall back to its null
        // default.
        mPreferences.edit().remove(KEY_TOKEN).commit();
    }
}
