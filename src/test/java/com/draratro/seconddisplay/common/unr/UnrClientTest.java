/*
 * Exercises UnrClient against a new DeviceStandIn for each test, through the Devices helpers so
 * calls end as the app's screens would end them. The tests cover what a registration stores and
 * what a new UnrClient reads back, and how a known device's URLs follow it to a new port. They
 * also cover which devices are kept or enable sharing, which connections are refused, and how
 * cancelling a registration or a search ends it. The client and the application are shared by all
 * the steps of one test.
 */
package com.draratro.seconddisplay.common.unr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.IntentReceiverActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.standin.DeviceStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnrClientTest {

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    /**
     * Reassigned by a test that restarts the devices, so tearDown always stops the set that is
     * running.
     */
    private DeviceStandIn mDevices;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    @Test
    public void registeredDevicesPersistAcrossRestartsWithTheirSettings() {
        // Taken before registering, so the restarted client can be checked to give back the same
        // id.
        String deviceId = mUnrClient.createDeviceId();
        DeviceRecord player = Devices.find(mUnrClient, "Living Room Player");
        assertEquals(Response.ResultCode.OK, Devices.resultOfRegistering(mUnrClient, player));
        // Registering makes the found record itself current, not a copy of it.
        assertSame(player, mUnrClient.getCurrentDeviceRecord());
        player.setShakeEnable(true);
        player.setShakeCommand("Play");
        mUnrClient.saveDeviceRecord(player);

        // A new client reads only what was stored, so every check on it tests what was persisted.
        UnrClient restarted = new UnrClient(mApp);
        assertEquals(deviceId, restarted.createDeviceId());
        List<DeviceRecord> records = restarted.getDeviceRecords();
        // The registered device, then the demo device at index 1.
        assertEquals(2, records.size());
        DeviceRecord stored = records.get(0);
        assertEquals("uuid:00000000-0000-1010-8000-0000000000a1", stored.getUuid());
        assertEquals("BDPlayer2012", stored.getRemoteType());
        assertEquals(1, stored.getRegisterMode());
        assertTrue(stored.isWolSupport());
        assertTrue(stored.isSupportAction(ActionType.GET_HISTORY_LIST));
        // Icon details are stored as well, down to the first icon's width.
        assertEquals(Integer.valueOf(120), stored.getIconInfoList().get(0).getWidth());
        assertTrue(stored.isShakeEnable());
        assertEquals("Play", stored.getShakeCommand());
        assertTrue(records.get(1).isDemoDevice());
        // Only the registered device is the current one, and only until the restart.
        assertEquals(null, restarted.getCurrentDeviceRecord());
    }

    @Test
    public void aRegisteredDeviceFoundAtANewAddressIsReachedThereWithItsPages() throws Exception {
        DeviceRecord player = Devices.register(mUnrClient, "Living Room Player");
        // Restarting the devices moves their HTTP server to a new port, while the player keeps its
        // old URLs.
        Devices.stop(mApp, mDevices);
        mDevices = Devices.start(mApp);
        String moved = "127.0.0.1:" + mDevices.getHttpPort() + "/";
        assertFalse(player.getImanualUrl().contains(moved));

        // The search result is dropped. The checks read the registered player record, which the
        // search updates in place.
        Devices.find(mUnrClient, "Living Room Player");
        assertTrue(player.getBivDisplayAppUrl().contains(moved));
        assertTrue(player.getBivCrossSearchUrl().contains(moved));
        // The moved address is written to storage too, as a fresh client sees it.
        DeviceRecord stored = new UnrClient(mApp).getDeviceRecord(player.getUuid());
        assertTrue(stored.getImanualUrl().contains(moved));
    }

    @Test
    public void foundDevicesAreNotStoredAndOnlySharableDevicesEnableTheShareEntry() {
        DeviceRecord tv = Devices.find(mUnrClient, "Bedroom TV");
        // Saving a device that was only found stores nothing: a fresh client sees the demo device
        // alone.
        mUnrClient.saveDeviceRecord(tv);
        assertEquals(1, new UnrClient(mApp).getDeviceRecords().size());

        ComponentName share = new ComponentName(mApp, IntentReceiverActivity.class);
        // The share entry starts disabled, and the demo device does not count as sharable.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(share));
        assertFalse(IntentReceiverActivity.isSharableDevice(
                mUnrClient.getDeviceRecord("uuid:com.draratro.seconddisplay.unr.demo")));
        // Registering the TV turns the share entry on.
        assertEquals(Response.ResultCode.OK, Devices.resultOfRegistering(mUnrClient, tv));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                mApp.getPackageManager().getComponentEnabledSetting(share));
    }

    @Test
    public void connectingRefusesUnregisteredAndUnreachableDevices() {
        DeviceRecord player = Devices.find(mUnrClient, "Living Room Player");
        // A found but unregistered device is refused with AccessError and does not become current.
        assertEquals(Response.ResultCode.AccessError,
                Devices.resultOfConnecting(mUnrClient, player));
        assertEquals(null, mUnrClient.getCurrentDeviceRecord());

        assertEquals(Response.ResultCode.OK, Devices.resultOfRegistering(mUnrClient, player));
        // Clearing the current device also drops the player's connection, which connecting again
        // restores.
        mUnrClient.clearCurrentDevice();
        assertFalse(player.isConnected());
        assertEquals(Response.ResultCode.OK, Devices.resultOfConnecting(mUnrClient, player));
        assertTrue(player.isConnected());

        // With the devices gone, the connection fails at discovery with SsdpError.
        mDevices.stop();
        assertEquals(Response.ResultCode.SsdpError,
                Devices.resultOfConnecting(mUnrClient, player));
    }

    @Test
    public void aCancelledRegistrationEndsWithItsCancelAlone() {
        DeviceRecord tv = Devices.find(mUnrClient, "Bedroom TV");
        final List<String> calls = new ArrayList<String>();
        mUnrClient.connectNewDevice(tv, new UnrClient.ConnectNewDeviceNotify() {
            public void onConnectNewDeviceNotify(Response.ResultCode code) {
                calls.add(code.toString());
            }

            public void onCancelNotify() {
                calls.add("cancelled");
            }
        });
        mUnrClient.cancelConnectDevice();
        // The second cancel must change nothing.
        mUnrClient.cancelConnectDevice();
        // A wall-clock deadline: waitFor sleeps in real time, which gives the TV 2.5 s to answer.
        final long answered = System.currentTimeMillis() + 2500;
        Background.waitFor("the TV's answer", () -> System.currentTimeMillis() > answered);
        // Only the cancel was reported. No result code followed it, nothing was stored, and the TV
        // cannot be deleted.
        assertEquals(List.of("cancelled"), calls);
        assertEquals(1, mUnrClient.getDeviceRecords().size());
        assertFalse(mUnrClient.deleteDevice(tv));
    }

    @Test
    public void cancelStopsTheRunningSearchOnly() throws Exception {
        // With no search running, cancel reports false.
        assertFalse(mUnrClient.cancelSearchDevices());
        // With no devices to answer, nothing ends the search early, which leaves time to cancel
        // it.
        mDevices.stop();
        Thread search = new Thread(() -> mUnrClient.searchDevices(record -> { }));
        search.start();
        // Polls cancel until it returns true, that is, until the thread's search has started.
        Background.waitFor("the search to start", () -> mUnrClient.cancelSearchDevices());
        search.join(500);
        // The cancelled search returns within 500 ms, and a further cancel finds nothing to stop.
        assertFalse(search.isAlive());
        assertFalse(mUnrClient.cancelSearchDevices());
    }
}
