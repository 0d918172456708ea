package com.draratro.seconddisplay.functions.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    private static final String TV = "uuid:00000000-0000-1010-8000-0000000000b2";
    private static final String KITCHEN = "uuid:00000000-0000-1010-8000-0000000000c3";
    private static final String GUEST = "uuid:00000000-0000-1010-8000-0000000000d4";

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
        ConnectivityManager manager = (ConnectivityManager) mApp
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Registers this phone with the stand-in player, as the registration screen does. */
    private DeviceRecord registerPlayer() {
        final List<DeviceRecord> found = new ArrayList<DeviceRecord>();
        mUnrClient.searchDevices(record -> found.add(record));
        DeviceRecord player = null;
        for (DeviceRecord record : found) {
            if (PLAYER.equals(record.getUuid())) {
                player = record;
            }
        }
        final Response.ResultCode[] result = new Response.ResultCode[1];
        mUnrClient.connectNewDevice(player, new UnrClient.ConnectNewDeviceNotify() {
            public void onConnectNewDeviceNotify(Response.ResultCode code) {
                result[0] = code;
            }

            public void onCancelNotify() {
            }
        });
        Background.waitFor("registration", () -> result[0] != null);
        assertEquals(Response.ResultCode.OK, result[0]);
        mUnrClient.clearCurrentDevice();
        return player;
    }

    private static List<String> uuids(ListAdapter adapter) {
        List<String> uuids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof DeviceRecord) {
                uuids.add(((DeviceRecord) adapter.getItem(i)).getUuid());
            }
        }
        return uuids;
    }

    @Test
    public void searchFillsUnregisteredPageAndMarksRegisteredDevicesActive() {
        DeviceRecord player = registerPlayer();
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        final ListView unregistered = (ListView) controller.get()
                .findViewById(R.id.unregisterd_list);
        Background.waitFor("the search", () -> unregistered.getAdapter().getCount() == 3
                && player.isActive());

        ListView registered = (ListView) controller.get().findViewById(R.id.registerd_list);
        assertEquals(List.of(PLAYER), uuids(registered.getAdapter()));
        assertEquals(List.of(TV, KITCHEN, GUEST), uuids(unregistered.getAdapter()));
        assertEquals("Bedroom TV", ((TextView) unregistered.getAdapter().getView(0, null,
                unregistered).findViewById(R.id.connect_item_alias)).getText().toString());
    }

    @Test
    public void reloadSearchesAgainAndPromptsForNetworkSettingsWithoutUsableNetwork() {
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        final ListView unregistered = (ListView) controller.get()
                .findViewById(R.id.unregisterd_list);
        final View reload = controller.get().findViewById(R.id.reloadbar_btn_img);
        Background.waitFor("the first search", () -> unregistered.getAdapter().getCount() == 4
                && reload.hasOnClickListeners());

        setWifi(false);
        reload.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_WIFI_SETTINS_STRING),
                shadowOf((AlertDialog) prompt).getMessage().toString());
        assertEquals(0, unregistered.getAdapter().getCount());
        Background.waitFor("the second search", () -> unregistered.getAdapter().getCount() == 4
                && reload.hasOnClickListeners());
        prompt.dismiss();

        setWifi(true);
        reload.performClick();
        assertFalse(ShadowDialog.getLatestDialog() != prompt
                && ShadowDialog.getLatestDialog().isShowing());
        Background.waitFor("the third search", () -> unregistered.getAdapter().getCount() == 4);
    }

    @Test
    public void demoModeConnectsToTheDemoDeviceWithNoNetwork() {
        mDevices.stop();
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        controller.get().findViewById(R.id.demoplayer_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_DIALOG_DEMO_MODE_STRING),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Background.waitFor("the demo connection",
                () -> mUnrClient.getCurrentDeviceRecord() != null);
        DeviceRecord current = mUnrClient.getCurrentDeviceRecord();
        assertTrue(current.isDemoDevice());
        assertTrue(current.isConnected());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backWithNoCurrentDeviceAsksToQuitAndLeaves() {
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        controller.get().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_QUIT_MESSAGE_STRING),
                shadowOf(dialog).getMessage().toString());
        assertFalse(controller.get().isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void startedWithoutTheMainScreenRestartsTheApplication() {
        mApp.setMainExistence(false);
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).create();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(mUnrClient.getCurrentDeviceRecord());
        assertNotNull(next);
    }
}
