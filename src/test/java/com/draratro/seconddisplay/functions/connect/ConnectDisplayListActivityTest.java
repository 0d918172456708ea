package com.draratro.seconddisplay.functions.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectDisplayListActivityTest {

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;

    @Before
    public void setUp() throws Exception {
        mDevices = new DeviceStandIn(0, 0);
        System.setProperty(UnrClient.DISCOVERY_ADDRESS_PROPERTY, mDevices.getSearchAddress());
        mApp.setMainExistence(true);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        mDevices.stop();
    }

    private DeviceRecord register(String name) {
        List<DeviceRecord> found = new ArrayList<DeviceRecord>();
        mUnrClient.searchDevices(found::add);
        DeviceRecord device = null;
        for (DeviceRecord record : found) {
            if (name.equals(record.getName())) {
                device = record;
            }
        }
        final Response.ResultCode[] result = new Response.ResultCode[1];
        mUnrClient.connectNewDevice(device, new UnrClient.ConnectNewDeviceNotify() {
            public void onConnectNewDeviceNotify(Response.ResultCode code) {
                result[0] = code;
            }

            public void onCancelNotify() {
            }
        });
        Background.waitFor("the registration", () -> result[0] != null);
        return device;
    }

    @Test
    public void aPickedTvIsConnectedAsTheDisplayAndKeptWithThePlayer() throws Exception {
        register("Bedroom TV");
        DeviceRecord player = register("Living Room Player");
        StoreCommonInfo.setDeviceRecord(player);
        Activity activity = Robolectric.buildActivity(ConnectDisplayListActivity.class).setup()
                .get();
        LinearLayout tvs = (LinearLayout) activity.findViewById(R.id.registerd_list);
        assertEquals(0, tvs.getChildCount());

        activity.findViewById(R.id.switch_list_item).performClick();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_ON_STRING),
                ((TextView) activity.findViewById(R.id.enable_text)).getText().toString());
        assertEquals(1, tvs.getChildCount());
        assertEquals("Bedroom TV", ((TextView) tvs.getChildAt(0)
                .findViewById(R.id.connect_item_alias)).getText().toString());

        // A TV that no longer knows this phone can't be the display.
        File registrations = File.createTempFile("registrations", ".txt");
        mDevices.keepRegistrations(registrations.toPath());
        tvs.getChildAt(0).performClick();
        Background.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_CONNECTED_DISPLAY_FAIL_STRING),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(activity.isFinishing());

        Files.write(registrations.toPath(), List.of("tv " + mUnrClient.createDeviceId()));
        mDevices.keepRegistrations(registrations.toPath());
        tvs.getChildAt(0).performClick();
        Background.waitFor("the display", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(
                ConnectDisplayListBaseFragment.RESULT_SETTING_CHANGED, false));
        DeviceRecord stored = new UnrClient(mApp).getDeviceRecord(player.getUuid());
        assertTrue(stored.isSubDeviceEnable());
        assertEquals("Bedroom TV", stored.getSubDevice().getName());
    }
}
