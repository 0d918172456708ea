/*
 * Three static fields hand data from one screen to the disc info screen. Each field has a setter,
 * a getter and a clear that sets it back to null, and a getter returns null before any set or
 * after a clear. The fields are independent of one another.
 */
package com.draratro.seconddisplay.functions.discinfo;

import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.common.unr.UnrClient;

/**
 * Process-wide one-shot holder of the content info, URL and history type handed to the disc info
 * screen.
 */
public class StoreContentData {

    private static ContentInfo sStoredContentInfo;

    private static String sStoredContentUrl;

    private static UnrClient.HistoryType sStoredContentHistoryType;

    public static ContentInfo getStoredContentInfo() {
        return sStoredContentInfo;
    }

    public static void setStoredContentInfo(ContentInfo contentInfo) {
        sStoredContentInfo = contentInfo;
    }

    public static void clearSavedContentInfo() {
        // Only the content info is cleared; the URL and history type keep their values.
        sStoredContentInfo = null;
    }

    public static String getStoredContentUrl() {
        return sStoredContentUrl;
    }

    public static void setStoredContentUrl(String url) {
        sStoredContentUrl = url;
    }

    public static void clearSavedContentUrl() {
        sStoredContentUrl = null;
    }

    public static UnrClient.HistoryType getStoredContentHistoryType() {
        return sStoredContentHistoryType;
    }

    public static void setStoredContentHistoryType(UnrClient.HistoryType historyType) {
        sStoredContentHistoryType = historyType;
    }

    public static void clearSaveContentHistoryType() {
        sStoredContentHistoryType = null;
    }
}
