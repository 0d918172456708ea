package com.draratro.seconddisplay.common.network;

import android.content.Context;

/**
 * Chooses the local network interface used to reach the devices.
 */
public class NetworkInterfaceManager {

    private final Context mContext;

    public NetworkInterfaceManager(Context context) {
        mContext = context;
    }

    /**
     * Selects a usable interface; returns false when none exists.
     */
    public boolean select() {
        throw new UnsupportedOperationException();
    }
}
