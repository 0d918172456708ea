/*
 * Builds a list of title and URL pairs from an XML pull parser, keeping document order.
 */
package com.draratro.seconddisplay.common.unr;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The bookmarks of the device's browser.
 */
public class BookmarkList extends ArrayList<BookmarkInfo> {

    private static final long serialVersionUID = 1L;

    /** Reads a device's bookmarkList document: one bookmark element (title, url) each. */
    static BookmarkList fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        BookmarkList list = new BookmarkList();
        // Starts from the parser's current event and runs to END_DOCUMENT, so bookmark elements at
        // any depth count, and a document without any gives an empty list.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "bookmark".equals(parser.getName())) {
                list.add(new BookmarkInfo(parser.getAttributeValue(null, "title"),
                        parser.getAttributeValue(null, "url")));
            }
        }
        return list;
    }
}
