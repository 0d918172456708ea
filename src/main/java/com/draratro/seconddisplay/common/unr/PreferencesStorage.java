package com.draratro.seconddisplay.common.unr;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import com.draratro.seconddisplay.common.social.SNItem;

/**
 * Persistent preferences of the application: sound, activity log and social-network settings.
 */
public class PreferencesStorage {

    private static final String PREFERENCES_NAME = "preferences";
    private static final String KEY_SOUND_ENABLE = "sound_enable";
    private static final String KEY_ACTIVITY_LOG_ENABLE = "activity_log_enable";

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

    public boolean isAgreedToPIM() {
        throw new UnsupportedOperationException();
    }

    public void setAgreedToPIM(boolean agreed) {
        throw new UnsupportedOperationException();
    }

    public String getPimVersion() {
        throw new UnsupportedOperationException();
    }

    public void setPimVersion(String version) {
        throw new UnsupportedOperationException();
    }

    public long getPimExpireTime() {
        throw new UnsupportedOperationException();
    }

    public void setPimExpireTime(long expireTime) {
        throw new UnsupportedOperationException();
    }

    public List<SNItem> getSNItems() {
        throw new UnsupportedOperationException();
    }

    public void setSNItems(List<SNItem> items) {
        throw new UnsupportedOperationException();
    }

    public void setSssApiUrl(String url) {
        throw new UnsupportedOperationException();
    }

    public void clearToken() {
        throw new UnsupportedOperationException();
    }
}
