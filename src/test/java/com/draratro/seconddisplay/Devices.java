package com.draratro.seconddisplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The stand-in devices as the tests reach them: the phone's Wi-Fi, a search, and a registration
 * made as the registration screen makes it.
 */
public final class Devices {

    private Devices() {
    }

    /** Puts the phone on the home network's Wi-Fi, or leaves it with no network. */
    public static void setWifi(Context context, boolean connected) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Searches and returns the device found with that name or uuid. */
    public static DeviceRecord find(UnrClient unrClient, String nameOrUuid) {
        List<DeviceRecord> found = new ArrayList<DeviceRecord>();
        unrClient.searchDevices(found::add);
        for (DeviceRecord record : found) {
            if (nameOrUuid.equals(record.getName()) || nameOrUuid.equals(record.getUuid())) {
                return record;
            }
        }
        throw new AssertionError(nameOrUuid + " not found among " + found.size() + " devices");
    }

    /** Finds the device and registers this phone with it; it is then the current device. */
    public static DeviceRecord register(UnrClient unrClient, String nameOrUuid) {
        DeviceRecord device = find(unrClient, nameOrUuid);
        final Response.ResultCode[] result = new Response.ResultCode[1];
        unrClient.connectNewDevice(device, new UnrClient.ConnectNewDeviceNotify() {
            public void onConnectNewDeviceNotify(Response.ResultCode code) {
                result[0] = code;
            }

            public void onCancelNotify() {
            }
        });
        Background.waitFor("the registration", () -> result[0] != null);
        assertEquals(Response.ResultCode.OK, result[0]);
        return device;
    }
}
