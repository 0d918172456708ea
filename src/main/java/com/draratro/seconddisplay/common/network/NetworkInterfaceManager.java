/*
 * Decides from the phone's active network whether the devices can be reached at all. select only
 * inspects that network and changes nothing.
 */
package com.draratro.seconddisplay.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.seconddisplay.common.log.DevLog;

/**
 * Chooses the local network interface used to reach the devices.
 */
public class NetworkInterfaceManager {

    private static final String LOG_TAG = NetworkInterfaceManager.class.getSimpleName();

    private final Context mContext;

    public NetworkInterfaceManager(Context context) {
        mContext = context;
    }

    /**
     * Selects a usable interface; returns false when none exists.
     * The devices are on the home network, so only a connected Wi-Fi or Ethernet network will do.
     */
    public boolean select() {
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the phone has no active network, which gives false. Mobile data also gives
        // false, even when it is connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean usable = info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI
                        || info.getType() == ConnectivityManager.TYPE_ETHERNET);
        DevLog.d(LOG_TAG, "select: " + (info == null ? "no network" : info.getTypeName())
                + " usable:" + usable);
        return usable;
    }
}
