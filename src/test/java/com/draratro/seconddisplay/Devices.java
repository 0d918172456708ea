package com.draratro.seconddisplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.standin.DeviceStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The stand-in devices as the tests reach them: the phone's Wi-Fi, a search, a registration
 * made as the registration screen makes it, and the built-in demo device.
 */
public final class Devices {

    private Devices() {
    }

    /**
     * Starts the stand-in devices and points the app's searches at them, with the phone on the
     * home network's Wi-Fi and the app started from its main screen.
     */
    public static DeviceStandIn start(MediaRemote app) throws IOException {
        DeviceStandIn devices = new DeviceStandIn(0, 0);
        System.setProperty(UnrClient.DISCOVERY_ADDRESS_PROPERTY, devices.getSearchAddress());
        app.setMainExistence(true);
        setWifi(app, true);
        return devices;
    }

    /** Stops the app's status polling, then the stand-in devices. */
    public static void stop(MediaRemote app, DeviceStandIn devices) {
        app.getUnrClient().pauseDeviceStatusMonitor();
        devices.stop();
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

    /** Connects the app to its built-in demo device, which is then the current device. */
    public static DeviceRecord connectDemo(UnrClient unrClient) {
        DeviceRecord demo = unrClient.getDeviceRecord("uuid:com.draratro.seconddisplay.unr.demo");
        final Response.ResultCode[] result = new Response.ResultCode[1];
        unrClient.connectDevice(demo, new UnrClient.ConnectDeviceNotify() {
            public void onConnectDeviceNotify(boolean sameDevice, Response.ResultCode code) {
                result[0] = code;
            }

            public void onCancelNotify() {
            }
        });
        Background.waitFor("the demo connection", () -> result[0] != null);
        assertEquals(Response.ResultCode.OK, result[0]);
        return demo;
    }
}
