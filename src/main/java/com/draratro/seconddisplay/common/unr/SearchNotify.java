/*
 * searchDevices calls this on its own thread, once for each device whose description it could
 * read.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * Receives each device found by a search.
 */
public interface SearchNotify {
    void onNotify(DeviceRecord record);
}
