package com.draratro.seconddisplay.common.unr;

import java.util.List;

import com.draratro.seconddisplay.common.social.SNItem;

/**
 * Persistent preferences of the application: sound, activity log and social-network settings.
 */
public class PreferencesStorage {

    public boolean getSoundEnable() {
        throw new UnsupportedOperationException();
    }

    public void setSoundEnable(boolean enable) {
        throw new UnsupportedOperationException();
    }

    public boolean getActivityLogEnable() {
        throw new UnsupportedOperationException();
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
