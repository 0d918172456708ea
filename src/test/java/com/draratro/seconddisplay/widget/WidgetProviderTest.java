package com.draratro.seconddisplay.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.functions.settings.SettingsConfig;
import com.draratro.seconddisplay.functions.settings.WidgetTypeActivity;
import com.draratro.seconddisplay.functions.settings.WidgetTypeConfig;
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
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home-screen widget: the current device with the buttons of its widget type, redrawn when
 * the type changes, and what its buttons do, by name or over RDIS as the device takes keys.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    /**
     * The cast holds only while the test runs with the app's MediaRemote as its Application.
     */
    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test reads the client afresh.
     */
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentDeviceWithTheButtonsOfItsTypeThatSendKeys() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        // The returned id is the only handle for getting the widget's current view later.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // With no device registered yet, the widget shows its not-connected text.
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId)
                .findViewById(R.id.widget_not_connect_text).getVisibility());

        DeviceRecord player = Devices.register(mUnrClient, "Living Room Player");
        // Row 2's type puts VolumeDown on the first button and sends VolumeUp from the third, as
        // the asserts below expect.
        pickWidgetType(player, 2);
        // Read again after the type is picked, since the widget's view is replaced when it is
        // redrawn.
        View widget = widgets.getViewFor(widgetId);
        assertEquals(View.GONE, widget.findViewById(R.id.widget_not_connect_text).getVisibility());
        assertEquals("Living Room Player", text(widget, R.id.widget_alias_text));
        assertEquals("VolumeDown", text(widget, R.id.widget_first_button));
        // Each entry is "<key name> <error code>", so a failed send shows its code in the
        // comparison.
        final List<String> keys = new ArrayList<String>();
        mUnrClient.setSendKeyNotify(response -> keys.add(response.getKeyName() + " "
                + response.getErrorCode()));
        widget.findViewById(R.id.widget_third_button).performClick();
        // Equality with a one-entry list also fails if any other key was sent.
        Background.waitFor("the key", () -> keys.equals(List.of("VolumeUp OK")));
    }

    @Test
    public void anInternetTvShowsItsFunctionsFirstAndTakesItsKeysOverRdis() {
        DeviceRecord itv = Devices.register(mUnrClient, "Den Internet TV");
        // As the settings screen sets a device up once it is registered.
        SettingsConfig.initialize(mUnrClient, itv);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mApp));
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        View widget = widgets.getViewFor(widgetId);
        // Before any type is picked, the internet TV's first button holds one of its functions,
        // not a key.
        assertEquals("TrackId", text(widget, R.id.widget_first_button));
        widget.findViewById(R.id.widget_first_button).performClick();
        // A function button starts MainActivity instead of sending anything to the device.
        Intent start = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("LAUNCH:TrackId",
                start.getStringExtra("com.draratro.seconddisplay.view.START_FUNCTION"));

        // Row 2 turns the first button into a key button for this device too.
        pickWidgetType(itv, 2);
        widgets.getViewFor(widgetId).findViewById(R.id.widget_first_button).performClick();
        // received also logs keys sent by name over HTTP as "key <name>", so this exact list
        // proves Play went only over RDIS, as an Android key code.
        Background.waitFor("Play over RDIS", () -> mDevices.received("itv")
                .equals(List.of("KEY " + KeyEvent.KEYCODE_MEDIA_PLAY)));
    }

    /** Picks the widget type of that row, as the settings screen opens the widget types. */
    private static void pickWidgetType(DeviceRecord device, int row) {
        // Set before the activity is built, so the list it shows is the one for this device.
        StoreCommonInfo.setDeviceRecord(device);
        WidgetTypeConfig.setWidgetTypeList(device);
        // setup() takes the activity through create, start and resume, so its list is laid out
        // before the click.
        Activity types = Robolectric.buildActivity(WidgetTypeActivity.class).setup().get();
        ((ListView) types.findViewById(R.id.list)).performItemClick(null, row, 0);
        // Runs the tasks the click posted, so the widget is redrawn before the caller reads its
        // view.
        ShadowLooper.idleMainLooper();
    }
}
