/*
 * Fetches the two resources a web service item needs, a control bar setting style parsed from XML
 * and an icon, on the calling thread. Both methods report failure as null instead of throwing.
 * downloadSettingStyle goes through open, which sets timeouts and rejects any status but 200
 * before the body is read. downloadIcon picks the widest listed icon and leaves the fetch itself
 * to ImageUtil.loadDrawable.
 */
package com.draratro.seconddisplay.functions;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.WebServiceItem;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.util.ImageUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Blocking downloads of a web service's control bar style and icon; null means failure.
 */
public class WebServiceDownloader {

    private static final String LOG_TAG = WebServiceDownloader.class.getSimpleName();
    /**
     * Used for the connect timeout and, separately, for each read.
     */
    private static final int TIMEOUT_MILLIS = 5000;

    /**
     * Reads the settingStyle document at url: one item element per control bar button, with its
     * type (a WebActionType name) and, for a LINK, its title and value (the URL). Null for an
     * empty url or when it can't be read.
     */
    public static ArrayList<WebControlBar.SettingStyleItem> downloadSettingStyle(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = open(url);
            try {
                XmlPullParser parser = Xml.newPullParser();
                // The body is decoded as UTF-8 whatever charset the server declares.
                parser.setInput(connection.getInputStream(), "UTF-8");
                ArrayList<WebControlBar.SettingStyleItem> style = new ArrayList<WebControlBar.SettingStyleItem>();
                // Visits every event up to END_DOCUMENT but acts only on start tags named item, so
                // other elements and nesting are ignored. A document with no item elements yields
                // an empty list, not null.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                        event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        // An unknown type name makes valueOf throw IllegalArgumentException, which
                        // is caught below, so one bad item discards the whole style. A missing
                        // title or value attribute comes through as null.
                        style.add(new WebControlBar.SettingStyleItem(
                                WebControlBar.WebActionType.valueOf(parser.getAttributeValue(null, "type")),
                                parser.getAttributeValue(null, "title"),
                                parser.getAttributeValue(null, "value")));
                    }
                }
                return style;
            } finally {
                // Runs on both success and failure once open has returned; open disconnects by
                // itself when it rejects the status.
                connection.disconnect();
            }
        } catch (IOException | XmlPullParserException | IllegalArgumentException e) {
            DevLog.w(LOG_TAG, "setting style " + url + ": " + e);
            return null;
        }
    }

    /**
     * Downloads the widest of the icons; null when there is none or it can't be had.
     */
    public static Drawable downloadIcon(ArrayList<WebServiceItem.ServiceIcon> iconList) {
        // Only a strictly greater width replaces the current pick, so ties keep the earlier icon.
        // For example, widths 32, 64, 64 pick the first 64. A null or empty list leaves widest
        // null.
        WebServiceItem.ServiceIcon widest = null;
        if (iconList != null) {
            for (WebServiceItem.ServiceIcon icon : iconList) {
                if (widest == null || icon.getWidth() > widest.getWidth()) {
                    widest = icon;
                }
            }
        }
        if (widest == null) {
            return null;
        }
        return ImageUtil.loadDrawable(widest.getUrl());
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // getResponseCode performs the request, so both timeouts must be set before it. Any code
        // but 200, for example 204 or 404, counts as failure.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }
}
