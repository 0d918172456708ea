package com.draratro.seconddisplay.functions;

import android.graphics.drawable.Drawable;

import com.draratro.seconddisplay.common.unr.WebServiceItem;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;

import java.util.ArrayList;

/**
 * Blocking downloads of a web service's control bar style and icon; null means failure.
 */
public class WebServiceDownloader {

    public static ArrayList<WebControlBar.SettingStyleItem> downloadSettingStyle(String url) {
        throw new UnsupportedOperationException();
    }

    public static Drawable downloadIcon(ArrayList<WebServiceItem.ServiceIcon> iconList) {
        throw new UnsupportedOperationException();
    }
}
