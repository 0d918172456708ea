/*
 * Walks the whole document from the parser's current event to its end. It makes an item for each
 * webService start tag and attaches each icon start tag to the latest item.
 */
package com.draratro.seconddisplay.common.unr;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The web services that a device offers.
 */
public class WebServiceList extends ArrayList<WebServiceItem> {

    private static final long serialVersionUID = 1L;

    /** Reads a device's webServiceList document: webService elements with icon children. */
    static WebServiceList fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        WebServiceList list = new WebServiceList();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("webService".equals(parser.getName())) {
                list.add(WebServiceItem.fromXml(parser));
            } else if ("icon".equals(parser.getName()) && !list.isEmpty()) {
                list.get(list.size() - 1).addServiceIcon(parser.getAttributeValue(null, "url"),
                        parser.getAttributeValue(null, "width"));
            }
        }
        return list;
    }
}
