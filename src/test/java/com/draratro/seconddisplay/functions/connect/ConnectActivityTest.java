/*
 * Tests ConnectActivity's device list, connecting, wake-on-LAN, device settings and help pages,
 * AddRegistrationActivity's outcomes and ConnectDisplayListActivity's choice of display, against
 * devices Devices.start brings up for each test. register links the phone to a device and then
 * clears the current device, so a test starts registered but not connected. openList waits until
 * the reload button has a click listener again, which the tests treat as the end of the first
 * search. A successful connection starts MainActivity with extra next set to 2, which
 * waitForLauncher checks. Results come from background work, so dialogs are found with
 * ShadowDialog.getLatestDialog and polled until the expected message shows.
 */
package com.draratro.seconddisplay.functions.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.io.File;
import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    /**
     * Device UUIDs as the devices report them; the first test expects TV, KITCHEN, GUEST, another
     * device and RECEIVER, in that order, among the found devices.
     */
    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    private static final String TV = "uuid:00000000-0000-1010-8000-0000000000b2";
    private static final String KITCHEN = "uuid:00000000-0000-1010-8000-0000000000c3";
    private static final String GUEST = "uuid:00000000-0000-1010-8000-0000000000d4";
    private static final String RECEIVER = "uuid:00000000-0000-1010-8000-0000000000f6";

    /**
     * The Robolectric application; mUnrClient below is the client it hands out, whose records the
     * activities read.
     */
    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so standby states and registration files
        // do not carry over.
        mDevices = Devices.start(mApp);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    /** Registers this phone with a stand-in device, which is then not connected. */
    private DeviceRecord register(String uuid) {
        DeviceRecord device = Devices.register(mUnrClient, uuid);
        // Clearing the current device means the activity starts with none connected, and tests
        // that connect can then assert which record became current.
        mUnrClient.clearCurrentDevice();
        return device;
    }

    private static List<String> uuids(ListAdapter adapter) {
        List<String> uuids = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries that are not DeviceRecord are skipped, so the result holds only device
            // UUIDs, in adapter order.
            if (adapter.getItem(i) instanceof DeviceRecord) {
                uuids.add(((DeviceRecord) adapter.getItem(i)).getUuid());
            }
        }
        return uuids;
    }

    @Test
    public void searchFillsUnregisteredPageAndMarksRegisteredDevicesActive() {
        DeviceRecord player = register(PLAYER);
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        final ListView unregistered = (ListView) controller.get()
                .findViewById(R.id.unregisterd_list);
        // Five found devices and the registered player marked active show the search has finished
        // and has reached the player.
        Background.waitFor("the search", () -> unregistered.getAdapter().getCount() == 5
                && player.isActive());

        ListView registered = (ListView) controller.get().findViewById(R.id.registerd_list);
        assertEquals(List.of(PLAYER), uuids(registered.getAdapter()));
        // The registered player is not repeated among the found devices.
        assertEquals(List.of(TV, KITCHEN, GUEST, "uuid:00000000-0000-1010-8000-0000000000e5",
                RECEIVER), uuids(unregistered.getAdapter()));
        // Found rows show each device's alias; the first is the TV's.
        assertEquals("Bedroom TV", ((TextView) unregistered.getAdapter().getView(0, null,
                unregistered).findViewById(R.id.connect_item_alias)).getText().toString());
    }

    /** Builds the device list and waits for its first search. */
    private ConnectActivity openList() {
        final ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class).setup()
                .get();
        final View reload = activity.findViewById(R.id.reloadbar_btn_img);
        // The reload button gets its listener back only when a search has finished, so this waits
        // for the first search.
        Background.waitFor("the search", reload::hasOnClickListeners);
        return activity;
    }

    private static int positionOf(ListView list, String uuid) {
        return uuids(list.getAdapter()).indexOf(uuid);
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    private static AlertDialog waitForDialog(String message) {
        // Checks that a dialog is showing and compares its exact message, so an earlier or
        // progress dialog that is still the latest does not end the wait.
        Background.waitFor(message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the connection to end in the launcher, through the main screen. */
    private static void waitForLauncher(Activity activity) {
        // peek leaves the intent queued, so getNextStartedActivity can then take it and check the
        // component and the next extra.
        Background.waitFor("the launcher", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("next", 0));
    }

    @Test
    public void aDeviceConnectsWithItsDisplayAndOpensTheLauncher() {
        DeviceRecord tv = register(TV);
        DeviceRecord player = register(PLAYER);
        // The TV is the player's enabled display, so connecting the player also connects the TV.
        player.setSubDevice(tv);
        player.setSubDeviceEnable(true);
        ConnectActivity activity = openList();
        ListView registered = (ListView) activity.findViewById(R.id.registerd_list);
        // The id argument is 0; only the position picks the device.
        registered.performItemClick(null, positionOf(registered, PLAYER), 0);

        waitForLauncher(activity);
        // assertSame: the current record is the very object register returned, not a copy.
        assertSame(player, mUnrClient.getCurrentDeviceRecord());
        assertTrue(player.isConnected());
    }

    @Test
    public void aRevokedRegistrationIsDeletedAfterItsErrorAndADisplayErrorLeadsOn()
            throws Exception {
        DeviceRecord tv = register(TV);
        DeviceRecord player = register(PLAYER);
        ConnectActivity activity = openList();
        ListView registered = (ListView) activity.findViewById(R.id.registerd_list);
        File none = File.createTempFile("registrations", ".txt");
        // An empty registration file: the devices now know no phone, so the TV refuses the
        // connection.
        mDevices.keepRegistrations(none.toPath());

        registered.performItemClick(null, positionOf(registered, TV), 0);
        // Confirming the access caution deletes the TV's record, and the registered list then
        // shows only the player.
        waitForDialog(mApp.getString(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(mUnrClient.getDeviceRecord(TV));
        assertEquals(List.of(PLAYER), uuids(registered.getAdapter()));

        // The player connects, its display does not: the launcher opens after the error.
        Files.write(none.toPath(), List.of("player " + mUnrClient.createDeviceId()));
        mDevices.keepRegistrations(none.toPath());
        player.setSubDevice(tv);
        player.setSubDeviceEnable(true);
        registered.performItemClick(null, positionOf(registered, PLAYER), 0);
        waitForDialog(mApp.getString(R.string.IDMR_TEXT_CAUTION_CONNECTED_DISPLAY_FAIL_STRING))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the display error is confirmed the connection still ends in the launcher.
        waitForLauncher(activity);
    }

    @Test
    public void aSleepingDeviceWakesOnLanAndConnectsAndBackCancels() {
        // Points UnrClient's wake-on-LAN sends at the address mDevices gives, so a device put on
        // standby here can be woken.
        System.setProperty(UnrClient.WOL_ADDRESS_PROPERTY, mDevices.getWolAddress());
        DeviceRecord player = register(PLAYER);
        ConnectActivity activity = openList();
        ListView registered = (ListView) activity.findViewById(R.id.registerd_list);

        registered.performItemClick(null, positionOf(registered, PLAYER), 0);
        // Connecting shows a dialog at once; back cancels it.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        connecting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(connecting.isShowing());
        // Waits a full second so a late answer from the player would have arrived; the current
        // device must still be unset afterwards.
        long answered = System.currentTimeMillis() + 1000;
        Background.waitFor("the player's answer", () -> System.currentTimeMillis() > answered);
        assertNull(mUnrClient.getCurrentDeviceRecord());

        mDevices.standBy("player");
        registered.performItemClick(null, positionOf(registered, PLAYER), 0);
        // A sleeping device gives the server caution and the power-on prompt as one message joined
        // by a newline.
        waitForDialog(mApp.getString(R.string.IDMR_TEXT_CAUTION_SERVER_STRING) + "\n"
                + mApp.getString(R.string.IDMR_TEXT_CAUTION_POWER_ON_STRING))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLauncher(activity);
        assertTrue(player.isConnected());
    }

    @Test
    public void theWakePromptWakesTheDeviceItIsShownFor() throws Exception {
        System.setProperty(UnrClient.WOL_ADDRESS_PROPERTY, mDevices.getWolAddress());
        DeviceRecord tv = register(TV);
        DeviceRecord player = register(PLAYER);
        ConnectActivity activity = openList();
        ListView registered = (ListView) activity.findViewById(R.id.registerd_list);
        // A TV that wakes on LAN too, at an address that no stand-in device has.
        Field wolSupport = DeviceRecord.class.getDeclaredField("mWolSupport");
        Field wolMac = DeviceRecord.class.getDeclaredField("mWolMac");
        wolSupport.setAccessible(true);
        wolMac.setAccessible(true);
        wolSupport.setBoolean(tv, true);
        wolMac.set(tv, "02:00:00:00:00:b2");
        String prompt = mApp.getString(R.string.IDMR_TEXT_CAUTION_SERVER_STRING) + "\n"
                + mApp.getString(R.string.IDMR_TEXT_CAUTION_POWER_ON_STRING);

        mDevices.standBy("tv");
        registered.performItemClick(null, positionOf(registered, TV), 0);
        // The negative button declines to wake the TV.
        waitForDialog(prompt).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        mDevices.standBy("player");
        registered.performItemClick(null, positionOf(registered, PLAYER), 0);
        // The same prompt, now for the player: its positive button must wake and connect the
        // player, not the TV declined before.
        waitForDialog(prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForLauncher(activity);
        assertSame(player, mUnrClient.getCurrentDeviceRecord());
    }

    @Test
    public void theGearOpensSettingsThatDeleteTheDeviceAndTheInfoIconOffersRegistration() {
        register(TV);
        // Clearing the cache means the TV's icon file must be written again during this test.
        DeviceThumbnailCache.clear();
        ConnectActivity activity = openList();
        ListView registered = (ListView) activity.findViewById(R.id.registerd_list);
        View row = registered.getAdapter().getView(positionOf(registered, TV), null, registered);
        // The icon file is named after the UUID without its "uuid:" prefix, with .png added, in
        // the cache directory.
        final File icon = new File(mApp.getCacheDir(), "00000000-0000-1010-8000-0000000000b2.png");
        Background.waitFor("the TV's icon", icon::exists);
        // The gear opens the device's settings in the activity, with button1 labelled Delete.
        row.findViewById(R.id.settings_frame).performClick();
        ShadowLooper.idleMainLooper();
        Button delete = (Button) activity.findViewById(R.id.button1);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_DELETE_STRING), delete.getText());
        ListView rows = (ListView) activity.findViewById(R.id.list);
        // Row 3 of the settings shows the device's address, filled in asynchronously, so the row
        // is polled.
        Background.waitFor("the address", () -> "127.0.0.1".equals(((TextView) rows.getAdapter()
                .getView(3, null, rows).findViewById(R.id.setting_value)).getText().toString()));

        // Delete asks first; confirming removes the record and the cached icon.
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ShadowLooper.idleMainLooper();
        assertNull(mUnrClient.getDeviceRecord(TV));
        assertFalse(icon.exists());

        ListView unregistered = (ListView) activity.findViewById(R.id.unregisterd_list);
        // Once deleted, the TV shows up again among the found devices.
        Background.waitFor("the TV among the found devices",
                () -> positionOf(unregistered, TV) >= 0);
        // The info icon on a found device's row opens settings whose button1 offers registration.
        unregistered.getAdapter().getView(positionOf(unregistered, TV), null, unregistered)
                .findViewById(R.id.settings_frame).performClick();
        ShadowLooper.idleMainLooper();
        Button register = (Button) activity.findViewById(R.id.button1);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_SETTINGS_REGISTRATION_STRING),
                register.getText());
        // Registering starts AddRegistrationActivity for a result.
        register.performClick();
        assertEquals(AddRegistrationActivity.class.getName(), shadowOf(activity)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void afterARegistrationTheSettingsOkOpensTheLauncher() {
        ConnectActivity activity = openList();
        ListView unregistered = (ListView) activity.findViewById(R.id.unregisterd_list);
        // Tapping a found device starts registration for a result.
        unregistered.performItemClick(null, positionOf(unregistered, TV), 0);
        ShadowActivity.IntentForResult registration = shadowOf(activity)
                .getNextStartedActivityForResult();
        // Built from the same intent, since Robolectric does not run started activities.
        Activity adding = Robolectric.buildActivity(AddRegistrationActivity.class,
                registration.intent).setup().get();
        // The device accepts on its own, so the wait ends when the registration screen finishes.
        Background.waitFor("the TV's user to accept", adding::isFinishing);
        // The registration's result code is passed back with no data.
        shadowOf(activity).receiveResult(registration.intent, shadowOf(adding).getResultCode(),
                null);
        ShadowLooper.idleMainLooper();

        // After a registration the activity switches to settings, shown by the title bar's first
        // child.
        TextView title = (TextView) ((ViewGroup) activity.findViewById(R.id.navibar_title))
                .getChildAt(0);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_SETTINGS_TITLE_SETTINGS_STRING),
                title.getText().toString());
        // OK in those settings connects the new device and opens the launcher.
        activity.findViewById(R.id.button1).performClick();
        waitForLauncher(activity);
        assertEquals(TV, mUnrClient.getCurrentDeviceRecord().getUuid());
    }

    @Test
    public void hintButtonsAndAnEmptySearchOpenTheirHelpPages() throws Exception {
        ConnectActivity activity = openList();
        // The title bar's hint button on the device list opens the select_device help.
        assertEquals("help/select_device.html", helpPage(activity));
        HelpDialogFragment help = (HelpDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("help_dialog");
        // The help's right title button moves it to the index page.
        help.getDialog().findViewById(R.id.help_dialog_title_btn_right).performClick();
        assertEquals("help/index.html", page(help));
        help.dismiss();
        ShadowLooper.idleMainLooper();

        ((ListView) activity.findViewById(R.id.registerd_list)).performItemClick(null, 0, 0);
        // With nothing registered, position 0 of the registered list opens the unregistered_device
        // help.
        assertEquals("help/unregistered_device.html", helpPage(activity));
        ((HelpDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("help_dialog")).dismiss();
        ShadowLooper.idleMainLooper();
        // With every device on standby, the reload search below finds none.
        for (String device : new String[] {"player", "tv", "kitchen", "guest", "itv", "receiver"}) {
            mDevices.standBy(device);
        }
        activity.findViewById(R.id.reloadbar_btn_img).performClick();
        Background.waitFor("the empty search", () -> activity.getSupportFragmentManager()
                .findFragmentByTag("help_dialog") != null);
        // An empty search opens the device_not_found help by itself.
        assertEquals("help/device_not_found.html", page((HelpDialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("help_dialog")));
    }

    @Test
    public void aTurnedScreenRebuildsTheHelpWithItsPageAndButtons() throws Exception {
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        Background.waitFor("the search",
                controller.get().findViewById(R.id.reloadbar_btn_img)::hasOnClickListeners);
        // The help is opened before recreating, so the rebuilt activity must restore it.
        helpPage(controller.get());
        controller.recreate();
        ShadowLooper.idleMainLooper();
        HelpDialogFragment help = (HelpDialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("help_dialog");
        assertEquals("help/select_device.html", page(help));
        // The rebuilt help keeps its page and its left button's label.
        assertEquals("CLOSE", ((TextView) help.getDialog()
                .findViewById(R.id.help_dialog_title_btn_left)).getText().toString());
    }

    /** Taps the title bar's hint button and returns the page its help shows, once it exists. */
    private String helpPage(ConnectActivity activity) throws Exception {
        // The hint button shows the help; the idle lets its dialog fragment be added before it is
        // looked up.
        activity.findViewById(R.id.navibar_img_btn_right).performClick();
        ShadowLooper.idleMainLooper();
        return page((HelpDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("help_dialog"));
    }

    private String page(HelpDialogFragment help) throws Exception {
        String url = shadowOf((WebView) help.getDialog().findViewById(R.id.help_dialog_webview))
                .getLastLoadedUrl();
        // Strips the asset prefix, for example leaving "help/index.html".
        String page = url.substring("file:///android_asset/".length());
        // Opening the asset makes the test fail if the help page does not exist.
        mApp.getAssets().open(page).close();
        return page;
    }

    @Test
    public void reloadSearchesAgainAndPromptsForNetworkSettingsWithoutUsableNetwork() {
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        final ListView unregistered = (ListView) controller.get()
                .findViewById(R.id.unregisterd_list);
        final View reload = controller.get().findViewById(R.id.reloadbar_btn_img);
        // With nothing registered all six devices are found.
        Background.waitFor("the first search", () -> unregistered.getAdapter().getCount() == 6
                && reload.hasOnClickListeners());

        // Without Wi-Fi, reload shows the network-settings prompt and empties the list.
        Devices.setWifi(mApp, false);
        reload.performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_WIFI_SETTINS_STRING),
                shadowOf((AlertDialog) prompt).getMessage().toString());
        assertEquals(0, unregistered.getAdapter().getCount());
        // The search still runs behind the prompt and finds the six devices again.
        Background.waitFor("the second search", () -> unregistered.getAdapter().getCount() == 6
                && reload.hasOnClickListeners());
        prompt.dismiss();

        Devices.setWifi(mApp, true);
        reload.performClick();
        // Passes when the latest dialog is still the old prompt or the latest one is not showing,
        // so with Wi-Fi back no new prompt is up.
        assertFalse(ShadowDialog.getLatestDialog() != prompt
                && ShadowDialog.getLatestDialog().isShowing());
        Background.waitFor("the third search", () -> unregistered.getAdapter().getCount() == 6);
    }

    @Test
    public void demoModeConnectsToTheDemoDeviceWithNoNetwork() {
        // The devices are stopped: demo mode must connect with nothing on the network.
        mDevices.stop();
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        controller.get().findViewById(R.id.demoplayer_btn).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_DIALOG_DEMO_MODE_STRING),
                shadowOf(dialog).getMessage().toString());
        // Confirming demo mode connects the demo device and starts MainActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Background.waitFor("the demo connection",
                () -> mUnrClient.getCurrentDeviceRecord() != null);
        DeviceRecord current = mUnrClient.getCurrentDeviceRecord();
        assertTrue(current.isDemoDevice());
        assertTrue(current.isConnected());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backWithNoCurrentDeviceAsksToQuitAndLeaves() {
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).setup();
        // Back with no device connected asks before quitting and leaves the activity open.
        controller.get().onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_QUIT_MESSAGE_STRING),
                shadowOf(dialog).getMessage().toString());
        assertFalse(controller.get().isFinishing());

        // Only the positive button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void startedWithoutTheMainScreenRestartsTheApplication() {
        // Without the main screen flagged as existing, create alone finishes the activity, starts
        // MainActivity and leaves no device connected.
        mApp.setMainExistence(false);
        ActivityController<ConnectActivity> controller = Robolectric
                .buildActivity(ConnectActivity.class).create();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(mUnrClient.getCurrentDeviceRecord());
    }

    /** Opens the registration screen for the device, as the device list does. */
    private Activity open(DeviceRecord record) {
        // The registration screen reads its device from StoreCommonInfo, so it must be set before
        // the activity is built.
        StoreCommonInfo.setDeviceRecord(record);
        return Robolectric.buildActivity(AddRegistrationActivity.class).setup().get();
    }

    /** Registers as the user would and returns the message of the error dialog. */
    private String errorOfRegistering(DeviceRecord record) {
        Activity activity = open(record);
        // Register mode 1 needs the register button pressed; for other modes the test expects the
        // error without a click.
        if (record.getRegisterMode() == 1) {
            activity.findViewById(R.id.register_button).performClick();
        }
        // Only a showing dialog with a non-empty message counts, so dialogs without a message do
        // not end the wait.
        Background.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage() != null
                && shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().length() > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = shadowOf((AlertDialog) dialog).getMessage().toString();
        // Dismissing means the next call does not find this dialog still showing.
        dialog.dismiss();
        return message;
    }

    @Test
    public void theRegisterButtonRegistersTheDeviceForGood() {
        // Devices.find looks the device up by name.
        DeviceRecord player = Devices.find(mUnrClient, "Living Room Player");
        Activity activity = open(player);
        activity.findViewById(R.id.register_button).performClick();
        Background.waitFor("the registration", activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(player, mUnrClient.getCurrentDeviceRecord());
        assertTrue(player.isConnected());
        // A new UnrClient reloads the stored records, showing the registration and the name were
        // saved.
        assertEquals("Living Room Player",
                new UnrClient(mApp).getDeviceRecord(player.getUuid()).getName());
    }

    @Test
    public void refusedFullAndFailedRegistrationsShowTheirErrors() {
        // The kitchen player refuses because its registration limit is reached, and the guest room
        // TV cancels the registration.
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING),
                errorOfRegistering(Devices.find(mUnrClient, "Kitchen Player")));
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING),
                errorOfRegistering(Devices.find(mUnrClient, "Guest Room TV")));
        DeviceRecord player = Devices.find(mUnrClient, "Living Room Player");
        // The same player fails first without Wi-Fi, then with the devices stopped.
        Devices.setWifi(mApp, false);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_WIFI_STRING),
                errorOfRegistering(player));
        Devices.setWifi(mApp, true);
        mDevices.stop();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_REGIST_STRING),
                errorOfRegistering(player));
        // Exactly one record is stored after the four failed registrations, and no device is
        // connected.
        assertEquals(1, mUnrClient.getDeviceRecords().size());
        assertNull(mUnrClient.getCurrentDeviceRecord());
    }

    @Test
    public void theDisplayListOpensAndClosesWithNoDeviceStored() {
        // With no device stored the display list still opens, and back finishes it with RESULT_OK.
        StoreCommonInfo.setDeviceRecord(null);
        Activity activity = Robolectric.buildActivity(ConnectDisplayListActivity.class).setup()
                .get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aPickedTvIsConnectedAsTheDisplayAndKeptWithThePlayer() throws Exception {
        // Both devices are registered by name; the player is the one whose display is picked.
        DeviceRecord tv = Devices.register(mUnrClient, "Bedroom TV");
        DeviceRecord player = Devices.register(mUnrClient, "Living Room Player");
        StoreCommonInfo.setDeviceRecord(player);
        Activity activity = Robolectric.buildActivity(ConnectDisplayListActivity.class).setup()
                .get();
        LinearLayout tvs = (LinearLayout) activity.findViewById(R.id.registerd_list);
        // The TV list is empty while the display switch is off.
        assertEquals(0, tvs.getChildCount());

        // Turning the switch on shows On and lists the registered TV.
        activity.findViewById(R.id.switch_list_item).performClick();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_ON_STRING),
                ((TextView) activity.findViewById(R.id.enable_text)).getText().toString());
        assertEquals(1, tvs.getChildCount());
        assertEquals("Bedroom TV", ((TextView) tvs.getChildAt(0)
                .findViewById(R.id.connect_item_alias)).getText().toString());

        // A TV that no longer knows this phone can't be the display.
        File registrations = File.createTempFile("registrations", ".txt");
        // An empty registration file: the TV no longer knows this phone, so picking it shows the
        // display-fail error and the list stays open.
        mDevices.keepRegistrations(registrations.toPath());
        tvs.getChildAt(0).performClick();
        Background.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_CONNECTED_DISPLAY_FAIL_STRING),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(activity.isFinishing());

        // A line of device name and this phone's id registers the phone with the TV only, so
        // picking it now succeeds.
        Files.write(registrations.toPath(), List.of("tv " + mUnrClient.createDeviceId()));
        mDevices.keepRegistrations(registrations.toPath());
        tvs.getChildAt(0).performClick();
        // The list finishes with RESULT_OK and RESULT_SETTING_CHANGED set to true.
        Background.waitFor("the display", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra(
                ConnectDisplayListBaseFragment.RESULT_SETTING_CHANGED, false));
        // After a restart the display is the registered TV itself.
        UnrClient restarted = new UnrClient(mApp);
        DeviceRecord stored = restarted.getDeviceRecord(player.getUuid());
        assertTrue(stored.isSubDeviceEnable());
        // After reloading, the player's display is the same object as the reloaded TV record, not
        // a separate copy.
        assertSame(restarted.getDeviceRecord(tv.getUuid()), stored.getSubDevice());
    }
}
