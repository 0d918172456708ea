package com.draratro.seconddisplay.functions.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AddRegistrationActivityTest {

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;

    @Before
    public void setUp() throws Exception {
        mDevices = new DeviceStandIn(0, 0);
        System.setProperty(UnrClient.DISCOVERY_ADDRESS_PROPERTY, mDevices.getSearchAddress());
        mApp.setMainExistence(true);
        setWifi(true);
    }

    @After
    public void tearDown() {
        mDevices.stop();
    }

    private void setWifi(boolean connected) {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED) : null);
    }

    private DeviceRecord found(String name) {
        List<DeviceRecord> found = new ArrayList<DeviceRecord>();
        mUnrClient.searchDevices(found::add);
        for (DeviceRecord record : found) {
            if (name.equals(record.getName())) {
                return record;
            }
        }
        throw new AssertionError(name + " not found");
    }

    /** Opens the registration screen for the device, as the device list does. */
    private Activity open(DeviceRecord record) {
        StoreCommonInfo.setDeviceRecord(record);
        return Robolectric.buildActivity(AddRegistrationActivity.class).setup().get();
    }

    /** Registers as the user would and returns the message of the error dialog. */
    private String errorOfRegistering(DeviceRecord record) {
        Activity activity = open(record);
        if (record.getRegisterMode() == 1) {
            activity.findViewById(R.id.register_button).performClick();
        }
        Background.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() != null
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = shadowOf((AlertDialog) dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void theRegisterButtonRegistersTheDeviceForGood() {
        DeviceRecord player = found("Living Room Player");
        Activity activity = open(player);
        activity.findViewById(R.id.register_button).performClick();
        Background.waitFor("the registration", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(player, mUnrClient.getCurrentDeviceRecord());
        assertTrue(player.isConnected());
        assertEquals("Living Room Player",
                new UnrClient(mApp).getDeviceRecord(player.getUuid()).getName());
    }

    @Test
    public void refusedFullAndFailedRegistrationsShowTheirErrors() {
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING),
                errorOfRegistering(found("Kitchen Player")));
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING),
                errorOfRegistering(found("Guest Room TV")));
        DeviceRecord player = found("Living Room Player");
        setWifi(false);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_WIFI_STRING),
                errorOfRegistering(player));
        setWifi(true);
        mDevices.stop();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_REGIST_STRING),
                errorOfRegistering(player));
        assertEquals(1, mUnrClient.getDeviceRecords().size());
        assertNull(mUnrClient.getCurrentDeviceRecord());
    }

    @Test
    public void backCancelsADirectRegistrationBeforeTheDeviceAnswers() {
        DeviceRecord tv = found("Bedroom TV");
        final Activity activity = open(tv);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        final long answered = System.currentTimeMillis() + 2500;
        Background.waitFor("the TV's answer", () -> System.currentTimeMillis() > answered);
        assertNull(mUnrClient.getDeviceRecord(tv.getUuid()));
        assertNull(mUnrClient.getCurrentDeviceRecord());
    }
}
