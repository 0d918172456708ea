package com.draratro.seconddisplay.common.unr;

import java.util.List;

import android.content.Context;

/**
 * Client of the UNR devices on the LAN: registration, connection, keys, text, content
 * information, and the store of the registered devices.
 */
public class UnrClient {

    /**
     * The lists of the disc history.
     */
    public enum HistoryType {
        InsertDisc,
        Video,
        Music,
        NoHistory
    }

    /**
     * How a key is sent.
     */
    public enum Control {
        HIT
    }

    /**
     * Receives the result of connecting to a device.
     */
    public interface ConnectDeviceNotify {
        void onConnectDeviceNotify(boolean sameDevice, Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the result of registering with a device.
     */
    public interface ConnectNewDeviceNotify {
        void onConnectNewDeviceNotify(Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the result of sending a Wake-on-LAN packet.
     */
    public interface SendWolPacketNotify {
        void onFinishNotify(boolean isSuccess, Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the IP address of a device.
     */
    public interface GetIpAddressNotify {
        void onGetIpAddressNotify(String address);

        void onCancelNotify();
    }

    /**
     * Receives the information of a content; null on failure.
     */
    public interface GetContentInformationNotify {
        void onGetContentInformationNotify(ContentInfo info);

        void onCancelNotify();
    }

    /**
     * Receives the disc history of a device.
     */
    public interface GetDiscHistoryNotify {
        void onGetDiscHistoryNotify(DiscHistoryInfo info);

        void onCancelNotify();
    }

    /**
     * Receives the URL shown by the device's browser.
     */
    public interface GetContentUrlNotify {
        void onGetContentUrlNotify(ContentUrlInfo info, Response response);

        void onCancelNotify();
    }

    /**
     * Receives the result of opening a URL on the device.
     */
    public interface SendContentUrlNotify {
        void onSendContentUrlNotify(boolean isSuccess, Response response);

        void onCancelNotify();
    }

    /**
     * Receives the bookmarks of the device's browser.
     */
    public interface GetBookmarkListNotify {
        void onGetBookmarkListNotify(BookmarkList bookmarkList, Response response);

        void onCancelNotify();
    }

    /**
     * Receives the text of the device's current text field.
     */
    public interface GetTextNotify {
        void onGetTextNotify(String text, Response.ResultCode resultCode);

        void onCancelNotify();
    }

    /**
     * Receives the result of sending a text to the device.
     */
    public interface SendTextNotify {
        void onSendTextNotify(Response.ResultCode resultCode);

        void onCancelNotify();
    }

    private UnrDeviceListener mUnrDeviceListener;
    private UnrNotify mUnrNotify;
    private SendKeyNotify mSendKeyNotify;

    public UnrClient(Context context) {
        throw new UnsupportedOperationException();
    }

    public void release() {
        throw new UnsupportedOperationException();
    }

    public void setUnrDeviceListener(UnrDeviceListener listener) {
        mUnrDeviceListener = listener;
    }

    public String createDeviceId() {
        throw new UnsupportedOperationException();
    }

    public String getName() {
        throw new UnsupportedOperationException();
    }

    public void setName(String name) {
        throw new UnsupportedOperationException();
    }

    public PreferencesStorage getPreferencesStorage() {
        throw new UnsupportedOperationException();
    }

    public void setDemoPlayerModelName(String modelName) {
        throw new UnsupportedOperationException();
    }

    public boolean cancelSearchDevices() {
        throw new UnsupportedOperationException();
    }

    public void connectNewDevice(DeviceRecord record, ConnectNewDeviceNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void connectNewSubDevice(DeviceRecord mainRecord, DeviceRecord subRecord,
            ConnectNewDeviceNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void cancelConnectDevice() {
        throw new UnsupportedOperationException();
    }

    public DeviceRecord getCurrentDeviceRecord() {
        throw new UnsupportedOperationException();
    }

    public void clearCurrentDevice() {
        throw new UnsupportedOperationException();
    }

    public int connectSubDevice(DeviceRecord parentRecord, DeviceRecord subRecord,
            ConnectDeviceNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void cancelThread(int threadId) {
        throw new UnsupportedOperationException();
    }

    public String getIpAddress(DeviceRecord record) {
        throw new UnsupportedOperationException();
    }

    public void getIpAddress(DeviceRecord record, GetIpAddressNotify notify) {
        throw new UnsupportedOperationException();
    }

    public int sendWolPacket(DeviceRecord record, SendWolPacketNotify notify) {
        throw new UnsupportedOperationException();
    }

    public List<DeviceRecord> getDeviceRecords() {
        throw new UnsupportedOperationException();
    }

    public DeviceRecord getDeviceRecord(String uuid) {
        throw new UnsupportedOperationException();
    }

    public void saveDeviceRecord(DeviceRecord record) {
        throw new UnsupportedOperationException();
    }

    public boolean deleteDevice(DeviceRecord record) {
        throw new UnsupportedOperationException();
    }

    public void setUnrNotify(UnrNotify notify) {
        mUnrNotify = notify;
    }

    public void clearUnrNotify(UnrNotify notify) {
        if (mUnrNotify == notify) {
            mUnrNotify = null;
        }
    }

    public void resumeDeviceStatusMonitor() {
        throw new UnsupportedOperationException();
    }

    public void pauseDeviceStatusMonitor() {
        throw new UnsupportedOperationException();
    }

    public void setSendKeyNotify(SendKeyNotify notify) {
        mSendKeyNotify = notify;
    }

    public void clearSendKeyNotify(SendKeyNotify notify) {
        if (mSendKeyNotify == notify) {
            mSendKeyNotify = null;
        }
    }

    public void sendKey(DeviceRecord record, String keyName, Control control, int count) {
        throw new UnsupportedOperationException();
    }

    public int getText(GetTextNotify notify) {
        throw new UnsupportedOperationException();
    }

    public int sendText(String text, SendTextNotify notify) {
        throw new UnsupportedOperationException();
    }

    public int getContentInformaition(GetContentInformationNotify notify) {
        throw new UnsupportedOperationException();
    }

    public int getContentInformaition(String url, GetContentInformationNotify notify) {
        throw new UnsupportedOperationException();
    }

    public int getContentInformaitionFromSource(String source, GetContentInformationNotify notify) {
        throw new UnsupportedOperationException();
    }

    public Response getLastResponse() {
        throw new UnsupportedOperationException();
    }

    public int getDiscHistory(GetDiscHistoryNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void getContentUrl(GetContentUrlNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void sendContentUrl(ContentUrlInfo info, SendContentUrlNotify notify) {
        throw new UnsupportedOperationException();
    }

    public void getBookmarkList(GetBookmarkListNotify notify) {
        throw new UnsupportedOperationException();
    }

    public WebServiceList getWebServiceList() {
        throw new UnsupportedOperationException();
    }

    public String getBivDisplayAppUrl() {
        throw new UnsupportedOperationException();
    }

    public String getBivCrossSearchUrl(String keyword) {
        throw new UnsupportedOperationException();
    }
}
