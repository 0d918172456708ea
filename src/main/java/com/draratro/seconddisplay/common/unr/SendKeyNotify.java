/*
 * sendKey posts each key's Response, carrying its key name, to this callback on the UI thread.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * Receives the result of each key sent to a device.
 */
public interface SendKeyNotify {
    void onSendKeyNotify(Response response);
}
