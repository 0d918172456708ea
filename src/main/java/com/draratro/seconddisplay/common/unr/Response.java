/*
 * Carries a request's ResultCode. For sendKey results it also carries the key name, and for polled
 * status replies the parsed status list. UnrClient builds plain instances directly on its worker
 * threads; fromStatusXml walks a whole statusList document and maps each status element to a
 * NotifyStatus or one of its subclasses.
 */
package com.draratro.seconddisplay.common.unr;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a request to a device: its result code and, for status notifications, the statuses.
 */
public class Response {

    /**
     * Result codes of a request to a device.
     */
    public enum ResultCode {
        OK,
        WiFiError,
        NetworkError,
        SsdpError,
        AccessError,
        ServerError,
        NotAcceptable,
        UnavailableError,
        NotFound,
        IrccError
    }

    private ResultCode mErrorCode;
    private String mKeyName;
    /**
     * Starts empty so getStatusList is never null, even for a response that carries no statuses.
     */
    private List<NotifyStatus> mStatusList = new ArrayList<NotifyStatus>();
    /**
     * True only for responses built by fromStatusXml.
     */
    private boolean mPolling;

    Response(ResultCode errorCode, String keyName) {
        mErrorCode = errorCode;
        mKeyName = keyName;
    }

    /**
     * The statuses of a device's statusList document, one status element each, as polled.
     * Names the app does not know are left out.
     */
    static Response fromStatusXml(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Response response = new Response(ResultCode.OK, null);
        response.mPolling = true;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                event = parser.next()) {
            // Only status start tags matter; nesting and all other elements are ignored.
            if (event != XmlPullParser.START_TAG || !"status".equals(parser.getName())) {
                continue;
            }
            // XmlPullParser returns null for an absent attribute, and that null is passed on
            // unchanged.
            String name = parser.getAttributeValue(null, "name");
            String value = parser.getAttributeValue(null, "value");
            if ("viewingStatus".equals(name)) {
                response.mStatusList.add(new ViewingStatus(value,
                        parser.getAttributeValue(null, "title"),
                        parser.getAttributeValue(null, "source"),
                        parser.getAttributeValue(null, "zone2Source")));
            } else if ("browse".equals(name)) {
                response.mStatusList.add(new BrowseStatus(value,
                        parser.getAttributeValue(null, "position")));
            } else {
                // Other names are matched against the enum constants; a name with no match, or no
                // name at all, adds nothing. For example, name="party" value="on" becomes
                // NotifyStatus(party, "on").
                for (NotifyStatus.StatusName statusName : NotifyStatus.StatusName.values()) {
                    if (statusName.name().equals(name)) {
                        response.mStatusList.add(new NotifyStatus(statusName, value));
                    }
                }
            }
        }
        return response;
    }

    public ResultCode getErrorCode() {
        return mErrorCode;
    }

    public String getKeyName() {
        return mKeyName;
    }

    public List<NotifyStatus> getStatusList() {
        return mStatusList;
    }

    public boolean isPolling() {
        return mPolling;
    }
}
