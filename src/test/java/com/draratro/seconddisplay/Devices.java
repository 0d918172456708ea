/*
 * Helpers that drive UnrClient the way the app's screens do and block until its callbacks answer,
 * so tests can read results synchronously. start and stop bracket each test. start points
 * discovery at the DeviceStandIn search address and sets up Wi-Fi; stop drains the app's
 * background work before the devices are stopped. Registration and connection wrap their notify
 * callbacks in Background.waitFor, and register builds on find.
 */
package com.draratro.seconddisplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.ListView;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionItem;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.standin.DeviceStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The stand-in devices as the tests reach them: the phone's Wi-Fi, a search, a registration
 * made as the registration screen makes it, a connection, the built-in demo device, and the
 * functions that the launcher lists for the current device.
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
        // Set before anything searches, so every search in the test is pointed at these devices.
        System.setProperty(UnrClient.DISCOVERY_ADDRESS_PROPERTY, devices.getSearchAddress());
        app.setMainExistence(true);
        setWifi(app, true);
        return devices;
    }

    /**
     * Stops the app's status polling and ends the searches that its screens started, here and not
     * in the next test, then stops the stand-in devices.
     */
    public static void stop(MediaRemote app, DeviceStandIn devices) {
        // Stopped first so no new polling or search work is queued during the wait below.
        app.getUnrClient().pauseDeviceStatusMonitor();
        app.getUnrClient().cancelSearchDevices();
        AtomicBoolean searchesEnded = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker runs only
        // after every task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> searchesEnded.set(true));
        Background.waitFor("the searches to end", searchesEnded::get);
        devices.stop();
    }

    /** Puts the phone on the home network's Wi-Fi, or leaves it with no network. */
    public static void setWifi(Context context, boolean connected) {
        // A null active network leaves the phone offline. A true flag builds a Wi-Fi network in
        // the CONNECTED state.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Searches and returns the device found with that name or uuid. */
    public static DeviceRecord find(UnrClient unrClient, String nameOrUuid) {
        List<DeviceRecord> found = new ArrayList<DeviceRecord>();
        // found is read right after this call, so the search must have ended by then. Records are
        // matched in the order the search reported them, and the first match wins.
        unrClient.searchDevices(found::add);
        for (DeviceRecord record : found) {
            if (nameOrUuid.equals(record.getName()) || nameOrUuid.equals(record.getUuid())) {
                return record;
            }
        }
        // The count of found devices helps tell "nothing answered" apart from a wrong name.
        throw new AssertionError(nameOrUuid + " not found among " + found.size() + " devices");
    }

    /** Finds the device and registers this phone with it; it is then the current device. */
    public static DeviceRecord register(UnrClient unrClient, String nameOrUuid) {
        DeviceRecord device = find(unrClient, nameOrUuid);
        assertEquals(Response.ResultCode.OK, resultOfRegistering(unrClient, device));
        return device;
    }

    /** Registers this phone with the device as the registration screen does; returns the result. */
    public static Response.ResultCode resultOfRegistering(UnrClient unrClient,
            DeviceRecord device) {
        // A one-element array, because the anonymous callback can only write through a final
        // reference. It stays null until the callback runs.
        final Response.ResultCode[] result = new Response.ResultCode[1];
        unrClient.connectNewDevice(device, new UnrClient.ConnectNewDeviceNotify() {
            public void onConnectNewDeviceNotify(Response.ResultCode code) {
                result[0] = code;
            }

            // A cancel leaves result[0] null, so the wait below times out and fails the test.
            public void onCancelNotify() {
            }
        });
        Background.waitFor("the registration", () -> result[0] != null);
        return result[0];
    }

    /** Connects the app to its built-in demo device, which is then the current device. */
    public static DeviceRecord connectDemo(UnrClient unrClient) {
        // Taken from the client's records by its uuid, so no search is needed.
        DeviceRecord demo = unrClient.getDeviceRecord("uuid:com.draratro.seconddisplay.unr.demo");
        assertEquals(Response.ResultCode.OK, resultOfConnecting(unrClient, demo));
        return demo;
    }

    /** Connects the app to the registered device as the device list does; returns the result. */
    public static Response.ResultCode resultOfConnecting(UnrClient unrClient,
            DeviceRecord device) {
        // Same holder as in resultOfRegistering; only the result code is kept, and sameDevice is
        // dropped.
        final Response.ResultCode[] result = new Response.ResultCode[1];
        unrClient.connectDevice(device, new UnrClient.ConnectDeviceNotify() {
            public void onConnectDeviceNotify(boolean sameDevice, Response.ResultCode code) {
                result[0] = code;
            }

            public void onCancelNotify() {
            }
        });
        Background.waitFor("the connection", () -> result[0] != null);
        return result[0];
    }

    /** Taps the function of that title in the launcher's list, once the list shows it. */
    public static void openFunction(LauncherActivity launcher, String title) {
        // Waits because the list fills in after the launcher starts. The position is looked up
        // again once the title shows.
        Background.waitFor(title + " among the functions", () -> position(launcher, title) >= 0);
        // The item's position doubles as its id, and no item view is passed.
        int position = position(launcher, title);
        ((ListView) launcher.findViewById(android.R.id.list)).performItemClick(null, position,
                position);
    }

    private static int position(LauncherActivity launcher, String title) {
        ListView list = (ListView) launcher.findViewById(android.R.id.list);
        // A missing list or adapter counts as not yet shown, so waitFor keeps polling instead of
        // failing on null.
        for (int i = 0; list != null && list.getAdapter() != null
                && i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to FunctionItem, and the first title match wins.
            if (title.equals(((FunctionItem) list.getAdapter().getItem(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}
