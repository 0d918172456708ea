/*
 * Single callback through which reported device statuses arrive, one response per call.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * Receives the statuses that the current device reports.
 */
public interface UnrNotify {
    void onNotify(Response response);
}
