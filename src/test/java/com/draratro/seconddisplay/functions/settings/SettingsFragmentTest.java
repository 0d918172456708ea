/*
 * Opens the launcher's settings function for a registered player and drives its ListView rows,
 * dialogs and sub-screen activities. It checks the results on the device record, the UnrClient's
 * preferences and the launcher's next started activity. setUp registers PLAYER, sets up the
 * launcher, selects the settings function and idles the main looper, so the list exists before
 * mList is read. position and row find a row by its stringId; tap clicks it and idles; edit fills
 * its dialog; open and choose start and drive the activity the row asked for. A fresh
 * UnrClient(mApp) is read back to check that a change reached what a new client loads, not only
 * the one in memory. The last test points ActivityLogClient at a log server's address through a
 * system property and inspects each upload it receives.
 */
package com.draratro.seconddisplay.functions.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.ActivityLogStandIn;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings of the connected player, opened from the launcher: its rows, its sub-screens, the
 * launcher's restart after a changed remote type, and the activity log's switch and upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class SettingsFragmentTest {

    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;
    private DeviceRecord mPlayer;
    private LauncherActivity mLauncher;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
        mPlayer = Devices.register(mUnrClient, PLAYER);
        mLauncher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        mLauncher.selectFunction("service:sony.com:mediaremote:settings");
        // Runs the work the selection posted, so the settings views exist before findViewById.
        ShadowLooper.idleMainLooper();
        mList = (ListView) mLauncher.findViewById(R.id.list);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    private SettingsItem row(int stringId) {
        return (SettingsItem) mList.getAdapter().getItem(position(mList, stringId));
    }

    /**
     * Scans the adapter in order and skips items that are not SettingsItem, such as headers, so
     * the first matching row wins. A missing row throws an AssertionError naming its id.
     */
    private static int position(ListView list, int stringId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SettingsItem && ((SettingsItem) item).stringId == stringId) {
                return i;
            }
        }
        throw new AssertionError("no row " + stringId);
    }

    private void tap(int stringId) {
        // Clicks with no view and id 0, so the listener can only go by position. Idling then runs
        // whatever the click posted.
        mList.performItemClick(null, position(mList, stringId), 0);
        ShadowLooper.idleMainLooper();
    }

    /** Types the text into the row's edit dialog and confirms it. */
    private void edit(int stringId, String text) {
        tap(stringId);
        // The latest dialog is the one this tap opened. Its view is cast straight to EditText, so
        // the dialog's custom view must be the field itself.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the sub-screen that the row starts. */
    private <T extends Activity> ActivityController<T> open(int stringId, Class<T> screen) {
        tap(stringId);
        // getNextStartedActivity consumes the intent. The same intent then builds the screen, so
        // it sees the extras the row put in.
        Intent intent = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Positions count the screen's header rows too, as the lists written out in the tests show.
     */
    private static void choose(Activity screen, int position) {
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void emptiedNamesFallBackToTheModelsAndTheSoundSwitchesOff() {
        // An empty alias is not kept: both the row and a new client's record show DP-100.
        edit(R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING, "");
        assertEquals("DP-100", row(R.string.IDMR_TEXT_SETTINGS_ALIAS_STRING).value);
        assertEquals("DP-100", new UnrClient(mApp).getDeviceRecord(PLAYER).getName());
        edit(R.string.IDMR_TEXT_SETTINGS_TITLE_NICKNAME_STRING, "Den");
        assertEquals("Den", mUnrClient.getName());
        // An empty nickname falls back to the phone's Build.MODEL.
        edit(R.string.IDMR_TEXT_SETTINGS_TITLE_NICKNAME_STRING, "");
        assertEquals(Build.MODEL, mUnrClient.getName());

        // This row switches on a tap with no dialog. Once it is Off, the assertion below expects
        // PlaySound(SID_TAP) to play no sr_select.
        tap(R.string.IDMR_TEXT_SETTINGS_TITLE_SOUND_EFFECT_STRING);
        assertEquals("Off", row(R.string.IDMR_TEXT_SETTINGS_TITLE_SOUND_EFFECT_STRING).value);
        assertFalse(mUnrClient.getPreferencesStorage().getSoundEnable());
        SoundEffect.PlaySound(SoundEffect.SID_TAP);
        SoundPool pool = ReflectionHelpers.getStaticField(SoundEffect.class, "mSoundPool");
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sr_select));
    }

    @Test
    public void subScreensSaveToTheRecordAndAChangedRemoteTypeRestartsTheLauncher() {
        ActivityController<ShakeControlActivity> shake = open(
                R.string.IDMR_TEXT_SETTINGS_TITLE_SHAKE_TO_CONTROL_STRING,
                ShakeControlActivity.class);
        // Position 1 is On, after the header.
        choose(shake.get(), 1);
        // The header, On, "Command", then HOME, SEN, POP UP/MENU and PAUSE.
        choose(shake.get(), 6);
        // The values are checked only after the screen has gone through pause, stop and destroy.
        shake.pause().stop().destroy();
        assertTrue(mPlayer.isShakeEnable());
        assertEquals("Pause", new UnrClient(mApp).getDeviceRecord(PLAYER).getShakeCommand());

        Activity keyboard = open(R.string.IDMR_TEXT_SETTINGS_TITLE_KEYBOARD_SYNC_STRING,
                KeyboardSyncActivity.class).get();
        choose(keyboard, 1);
        assertTrue(mPlayer.isKeyboardSyncEnable());

        Activity widget = open(R.string.IDMR_TEXT_COMMON_WIDGET_BUTTON_SELECT_STRING,
                WidgetTypeActivity.class).get();
        // Position 2 gives widget type id 1, one behind the position because of the header row.
        choose(widget, 2);
        assertEquals(1, mPlayer.getWidgetTypeId());
        ListView types = (ListView) widget.findViewById(R.id.list);
        // The enable image marks only the chosen row: visible on child 2 and invisible on child 1.
        assertEquals(View.VISIBLE, types.getChildAt(2).findViewById(R.id.enable_image)
                .getVisibility());
        assertEquals(View.INVISIBLE, types.getChildAt(1).findViewById(R.id.enable_image)
                .getVisibility());

        // Unlike the other rows, this one starts its screen for a result, which the launcher
        // receives below.
        tap(R.string.IDMR_TEXT_SETTINGS_TITLE_REMOTE_TYPE_STRING);
        ShadowActivity.IntentForResult started = shadowOf(mLauncher)
                .getNextStartedActivityForResult();
        Activity remoteType = Robolectric.buildActivity(RemoteTypeActivity.class,
                started.intent).setup().get();
        // The header, "Remote controls", then RMT-B119A, RMT-B119J and RMT-B119P.
        choose(remoteType, 3);
        // Finishing sets the screen's result after position 3 chose RMT-B119J. The record then
        // holds that type among a list of three.
        remoteType.finish();
        assertEquals("RMT-B119J", mPlayer.getSubRemoteType());
        assertEquals(3, mPlayer.getSubRemoteTypeList().size());
        // Hands the launcher the screen's result code and intent. A changed type makes it start
        // MainActivity with next set to 2.
        shadowOf(mLauncher).receiveResult(started.intent, shadowOf(remoteType).getResultCode(),
                shadowOf(remoteType).getResultIntent());
        Intent restart = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(2, restart.getIntExtra("next", 0));

        // Opened again and finished with nothing chosen, the screen returns RESULT_CANCELED.
        Activity unchanged = Robolectric.buildActivity(RemoteTypeActivity.class, started.intent)
                .setup().get();
        unchanged.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
    }

    @Test
    public void deletedFromTheLauncherTheDeviceListOpens() {
        // button1 asks for confirmation. Its positive button removes the record and clears the
        // current device, and MainActivity then starts with next set to 1, unlike the 2 after a
        // remote type change.
        mLauncher.findViewById(R.id.button1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ShadowLooper.idleMainLooper();
        assertNull(mUnrClient.getDeviceRecord(PLAYER));
        assertNull(mUnrClient.getCurrentDeviceRecord());
        Intent next = shadowOf(mLauncher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("next", 0));
    }

    /** Opens and closes the keyboard sync screen, which logs the device's settings. */
    private void logSettings() {
        // The full lifecycle runs each time, so every call logs the settings once.
        open(R.string.IDMR_TEXT_SETTINGS_TITLE_KEYBOARD_SYNC_STRING, KeyboardSyncActivity.class)
                .pause().stop().destroy();
    }

    /**
     * split takes a regex, and the limit -1 keeps trailing empty parts, so a match at the very end
     * still counts. For example, count("a,b,", ",") splits into "a", "b" and "" and gives 2.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void theActivityLogGoesUpWhileOnAndAFailedUploadGoesWithTheNext() throws Exception {
        ActivityLogStandIn log = new ActivityLogStandIn(0);
        // Set before the log is switched on, so the first upload already goes to this address.
        System.setProperty(ActivityLogClient.LOG_ADDRESS_PROPERTY, log.getAddress());
        // Logged while the log is still off. The first upload after confirming On carries the
        // model but no settingInfo, so this logging was not kept.
        logSettings();
        tap(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("On", row(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING).value);
        Background.waitFor("the first upload", () -> log.getUploads().size() == 1);
        String first = log.getUploads().get(0);
        assertTrue(first, first.contains("\"model\":\"" + Build.MODEL + "\""));
        assertEquals(0, count(first, "settingInfo"));

        logSettings();
        Background.waitFor("the settings", () -> log.getUploads().size() == 2);
        // Each settings log made while On becomes one settingInfo in the next upload.
        assertEquals(1, count(log.getUploads().get(1), "\"settingInfo\""));

        log.stop();
        logSettings();
        // With the server stopped, the upload is only seen to fail through the ActivityLogClient
        // log line.
        Background.waitFor("the failed upload", () -> ShadowLog.getLogsForTag("ActivityLogClient")
                .stream().anyMatch(entry -> entry.msg.startsWith("upload failed")));
        ActivityLogStandIn again = new ActivityLogStandIn(0);
        System.setProperty(ActivityLogClient.LOG_ADDRESS_PROPERTY, again.getAddress());
        logSettings();
        Background.waitFor("both settings", () -> again.getUploads().size() == 1);
        // The failed upload's settings travel with the next one, so the new server gets both in a
        // single upload.
        assertEquals(2, count(again.getUploads().get(0), "\"settingInfo\""));

        // Turning the log off takes a single tap, while turning it on needed the confirm dialog.
        tap(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING);
        assertEquals("Off", row(R.string.IDMR_TEXT_UPLOAD_HISTORY_LOG_STRING).value);
        int uploads = again.getUploads().size();
        logSettings();
        // Settings logged while Off are dropped, so the next upload after switching On carries an
        // empty events list.
        mApp.getActivityLogClient().setActivityLogEnable(true);
        Background.waitFor("the upload on", () -> again.getUploads().size() == uploads + 1);
        List<String> all = again.getUploads();
        assertTrue(all.get(uploads).contains("\"events\":[]"));
        again.stop();
    }
}
