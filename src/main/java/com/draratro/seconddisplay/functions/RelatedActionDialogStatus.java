/*
 * Holds four independent flags that decide which actions the related-action dialog offers, each
 * written by its own setter and read back by its getter. Every flag starts false, so an action the
 * caller never turns on stays off. Because the class is Serializable, an instance can travel
 * inside a Bundle or Intent extra.
 */
package com.draratro.seconddisplay.functions;

import java.io.Serializable;

/**
 * Which actions the related-action dialog offers for the tapped now playing bar.
 */
public class RelatedActionDialogStatus implements Serializable {
    private boolean mIsPartySupported;
    private boolean mHasDiscInfo;
    private boolean mIsBivSupported;
    private boolean mIsSubServiceSupported;

    public RelatedActionDialogStatus() {
    }

    public void setIsPartySupported(boolean isPartySupported) {
        mIsPartySupported = isPartySupported;
    }

    public void setHasDiscInfo(boolean hasDiscInfo) {
        mHasDiscInfo = hasDiscInfo;
    }

    public void setIsBivSupported(boolean isBivSupported) {
        mIsBivSupported = isBivSupported;
    }

    public void setIsSubServiceSupported(boolean isSubServiceSupported) {
        mIsSubServiceSupported = isSubServiceSupported;
    }

    public boolean isPartySupported() {
        return mIsPartySupported;
    }

    public boolean hasDiscInfo() {
        return mHasDiscInfo;
    }

    public boolean isBivSupported() {
        return mIsBivSupported;
    }

    public boolean isSubServiceSupported() {
        return mIsSubServiceSupported;
    }
}
