package com.draratro.seconddisplay.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.VoiceRecognitionFragment;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Text input by name and over RDIS, in portrait and with a hardware keyboard, voice input, the
 * device's bookmarks, power off and the remotes that follow the device's statuses, on the stand-in
 * devices from the launcher as the app opens them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class TextInputTest {

    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    private static final String TV = "uuid:00000000-0000-1010-8000-0000000000b2";
    private static final String INTERNET_TV = "uuid:00000000-0000-1010-8000-0000000000e5";
    /**
     * The fragment id of the text input screen; other screens share this prefix and differ only in
     * their last part.
     */
    private static final String TEXT_INPUT = "service:sony.com:mediaremote:textinput";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;
    private ActivityController<LauncherActivity> mController;
    private LauncherActivity mLauncher;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
        // The phone has a speech recogniser.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "speech.Recognizer";
        // Registering a resolver for the speech intent lets the app find a recogniser, so the
        // voice buttons start recognition instead of giving up.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause();
        }
        Devices.stop(mApp, mDevices);
    }

    /** Starts the launcher on the current device and opens the function with that title. */
    private void open(String function) {
        mController = Robolectric.buildActivity(LauncherActivity.class).setup();
        mLauncher = mController.get();
        Devices.openFunction(mLauncher, function);
        idle(1000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap on the view, wherever its page is scrolled. */
    private static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The event goes straight to the view at (5, 5) in its own coordinates, so scrolling
            // and overlapping views do not matter.
            MotionEvent event = MotionEvent.obtain(down, down, action, 5, 5, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }
        // Leaves 300 ms for the tap's effects, such as a screen change, to be posted and run.
        idle(300);
    }

    /** The view of the launcher whose content description is the text. */
    private View find(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches descriptions that contain the text, ignoring case, and get(0)
        // throws if there is none, so a missing button fails right here.
        mLauncher.getWindow().getDecorView().findViewsWithText(found, text,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private String screen() {
        // The remote manager's current fragment id, such as the prefix followed by "simpleremote",
        // tells which screen is showing.
        return mLauncher.getRemoteManager().getCurrentFragmentId();
    }

    private void waitForScreen(String function) {
        Background.waitFor(function, () -> ("service:sony.com:mediaremote:" + function)
                .equals(screen()));
    }

    /** Presses a key of the player by name, as its remote would. */
    private void key(String name) {
        int before = mDevices.received("player").size();
        mUnrClient.sendKey(mUnrClient.getCurrentDeviceRecord(), name, UnrClient.Control.HIT, 1);
        // Waits until the player has recorded one more event, so the key has arrived before the
        // next step relies on it.
        Background.waitFor("key " + name, () -> mDevices.received("player").size() > before);
    }

    /** The activity that the launcher started for a result. */
    private Intent started() {
        // Takes the intent off the for-result list.
        Intent intent = shadowOf(mLauncher).getNextStartedActivityForResult().intent;
        // Also takes it off the plain started list, so that a later getNextStartedActivity returns
        // the activity started after this one.
        shadowOf(mLauncher).getNextStartedActivity();
        return intent;
    }

    private void waitForEvents(String device, String... events) {
        Background.waitFor(String.join(", ", events) + " on " + device,
                () -> mDevices.received(device).containsAll(List.of(events)));
    }

    private EditText textField() {
        return (EditText) mLauncher.findViewById(R.id.text_input_edittext);
    }

    /** Taps the keyboard button and waits for the text input's field to take input. */
    private void openTextInput() {
        mLauncher.findViewById(R.id.navibar_img_btn_right).performClick();
        // The text field exists once the screen has switched, but it takes input only when it is
        // enabled, which the wait checks.
        Background.waitFor("the text", () -> textField() != null && textField().isEnabled());
    }

    private static AlertDialog dialog(int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks that the latest alert is the expected one before the caller clicks a button on
        // it.
        assertEquals(RuntimeEnvironment.getApplication().getString(messageId),
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** Deletes this phone's registrations on the stand-in, as a device's user would. */
    private void revoke() throws Exception {
        mDevices.keepRegistrations(File.createTempFile("registrations", ".txt").toPath());
    }

    @Test
    public void theDevicesTextIsReadEditedAndSentByNameThenTheRemoteComesBack() {
        Devices.register(mUnrClient, PLAYER);
        open("Simple remote");
        // Home and then Confirm on the player open a text field on the device, which text input
        // needs before it can read anything.
        key("Home");
        key("Confirm");
        openTextInput();
        assertEquals(TEXT_INPUT, screen());
        textField().setText("hello");
        // Done sends the text by name and takes the launcher back to the simple remote.
        textField().onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForScreen("simpleremote");
        assertTrue(mDevices.received("player").contains("text hello"));
    }

    @Test
    public void aClosedTextFieldShowsTheReceiveErrorAndTheRemoteComesBack() {
        Devices.register(mUnrClient, PLAYER);
        open("Simple remote");
        // Without a text field open on the device, the keyboard button shows the receive error
        // instead of the text input.
        mLauncher.findViewById(R.id.navibar_img_btn_right).performClick();
        Background.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog(R.string.IDMR_TEXT_CAUTION_TEXT_RECEIVE_STRING)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, the simple remote takes the screen back.
        idle(600);
        assertEquals("service:sony.com:mediaremote:simpleremote", screen());
    }

    @Test
    public void anAccessErrorDeletesTheDeviceAndOpensTheDeviceList() throws Exception {
        Devices.register(mUnrClient, PLAYER);
        open("Simple remote");
        // Revoked before the keyboard button, so the text request is the first to be refused.
        revoke();
        mLauncher.findViewById(R.id.navibar_img_btn_right).performClick();
        Background.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // OK on the access error removes the device's record and clears the current device, and
        // then the device list opens.
        assertNull(mUnrClient.getDeviceRecord(PLAYER));
        assertNull(mUnrClient.getCurrentDeviceRecord());
        assertEquals(MainActivity.class.getName(),
                shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInternetTvTakesTheWholeTextFromItsSearchButtonOverRdis() {
        Devices.register(mUnrClient, INTERNET_TV);
        open("Full remote");
        // The Internet TV's session is waited for first, so the events that follow are the first
        // it records.
        Background.waitFor("the session", () -> mDevices.received("itv").isEmpty());
        tap(find("Search"));
        assertEquals(TEXT_INPUT, screen());
        textField().setText("news at ten");
        mLauncher.findViewById(R.id.text_input_ime_sendbtn).performClick();
        // The Search key opens the text input. Send then puts the whole text over RDIS with its
        // spaces as plus signs, and also by name.
        waitForEvents("itv", "KEY 1000020", "TEXT news+at+ten", "text news at ten");
        idle(500);
        assertEquals("service:sony.com:mediaremote:fullremote", screen());
    }

    @Test
    public void withoutAnInputMethodEachKeyGoesOutAsItIsTyped() {
        DeviceRecord itv = Devices.register(mUnrClient, INTERNET_TV);
        // Setting the record's private version field to "1.0.0" makes the app treat the TV as an
        // older RDIS device, on which the keyboard button sends keys one at a time and opens no
        // text screen.
        ReflectionHelpers.setField(itv, "mRdisVesion", "1.0.0");
        open("Simple remote");
        Background.waitFor("the session", () -> mDevices.received("itv").isEmpty());
        mLauncher.findViewById(R.id.navibar_img_btn_right).performClick();
        idle(500);
        // The letters go out as the ASCII codes of their lower-case characters (104, 105), and
        // delete and enter go out as keys.
        for (int code : new int[] {KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_DEL,
                KeyEvent.KEYCODE_ENTER}) {
            mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            mLauncher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        waitForEvents("itv", "ASCII 104", "ASCII 105", "KEY 67", "KEY 66");
        assertEquals("service:sony.com:mediaremote:simpleremote", screen());
    }

    @Test
    public void aHardwareKeyboardTakesTheTextToLandscapeAndItsSendClosesTextInput() {
        Devices.register(mUnrClient, PLAYER);
        open("Simple remote");
        key("Home");
        key("Confirm");
        openTextInput();
        textField().setText("good");
        // A configuration change showing the hardware keyboard moves the text to the landscape
        // activity, which the launcher starts for a result.
        mController.configurationChange(keyboard(Configuration.HARDKEYBOARDHIDDEN_NO));
        Intent landscape = started();
        // The typed text travels in an extra keyed by the fragment's class name.
        assertEquals("good", landscape.getStringExtra(TextInputFragment.class.getName()));

        // The launcher is paused as it would be under the landscape activity, which is then built
        // from the exact intent the launcher started.
        mController.pause();
        ActivityController<TextInputLandscapeActivity> other =
                Robolectric.buildActivity(TextInputLandscapeActivity.class, landscape).setup();
        EditText field = (EditText) other.get().findViewById(R.id.text_input_edittext);
        assertEquals("good", field.getText().toString());
        field.setText("good evening");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForEvents("player", "text good evening");
        // A successful send keeps the landscape activity open and shows the success message.
        assertEquals(mApp.getString(
                R.string.IDMR_TEXT_ANDROID_REMOTE_TEXT_SEND_SUCCESS_MESSAGE_STRING),
                ((TextView) other.get().findViewById(R.id.text_input_message_text)).getText()
                        .toString());
        // Hiding the keyboard finishes the landscape activity, and its result is handed to the
        // launcher by hand because nothing links the two controllers.
        other.configurationChange(keyboard(Configuration.HARDKEYBOARDHIDDEN_YES));
        assertTrue(other.get().isFinishing());
        shadowOf(mLauncher).receiveResult(landscape, shadowOf(other.get()).getResultCode(),
                shadowOf(other.get()).getResultIntent());
        mController.resume();
        // Once resumed with the result, the launcher shows the simple remote again, not the text
        // input.
        idle(500);
        assertEquals("service:sony.com:mediaremote:simpleremote", screen());
    }

    private Configuration keyboard(int hidden) {
        // Copies the current configuration so that only the keyboard's hidden state differs.
        Configuration config = new Configuration(mApp.getResources().getConfiguration());
        config.hardKeyboardHidden = hidden;
        return config;
    }

    /** Answers the speech recognition that the app started, the launcher paused meanwhile. */
    private void speak(String... phrases) {
        Intent recognition = started();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.getAction());
        // The launcher is paused while the result is delivered and then resumed, as if the
        // recogniser's activity had covered it.
        mController.pause();
        shadowOf(mLauncher).receiveResult(recognition, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(List.of(phrases))));
        mController.resume();
        idle(500);
    }

    @Test
    public void aRecognisedPhraseFillsTheTextFieldOrGoesOutFromTheFullRemote() {
        Devices.register(mUnrClient, INTERNET_TV);
        open("Full remote");
        Background.waitFor("the session", () -> mDevices.received("itv").isEmpty());
        tap(find("Voice"));
        speak("weather");
        // A phrase from the full remote's Voice button is sent at once, and this first one fails
        // with a single toast.
        Background.waitFor("the failure", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_SEND_FAILED_STRING),
                ShadowToast.getTextOfLatestToast());

        tap(find("Search"));
        // From the text input, the mic's phrase fills the field instead of being sent.
        mLauncher.findViewById(R.id.text_input_micbtn).performClick();
        idle(100);
        speak("weather tomorrow");
        assertEquals(TEXT_INPUT, screen());
        assertEquals("weather tomorrow", textField().getText().toString());
        mLauncher.findViewById(R.id.text_input_ime_sendbtn).performClick();
        idle(500);
        tap(find("Search"));
        // Search is tapped again, and the wait makes sure its key has gone out a second time
        // before going back.
        Background.waitFor("the search key again",
                () -> Collections.frequency(mDevices.received("itv"), "KEY 1000020") == 2);
        mLauncher.onBackPressed();
        idle(500);
        tap(find("Voice"));
        speak("weather today");
        // The second voice phrase from the full remote goes out as text, and the toast count
        // staying at 1 shows it did not fail.
        waitForEvents("itv", "text weather tomorrow", "text weather today");
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void backOnTheCandidatesReportsThatNothingWasRecognised() {
        Devices.register(mUnrClient, PLAYER);
        mController = Robolectric.buildActivity(LauncherActivity.class).setup();
        mLauncher = mController.get();
        List<String> heard = new ArrayList<>();
        // Starts recognition directly, with a callback that records what was heard.
        VoiceRecognitionFragment.start(mLauncher.getSupportFragmentManager(), heard::add);
        idle(100);
        // Two phrases bring up a candidate list instead of an immediate answer.
        speak("weather", "whether");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle(100);
        // Backing out of the candidates gives the callback a single null.
        assertEquals(Collections.singletonList(null), heard);
    }

    @Test
    public void landscapeTextKeepsWhatWasTypedAndSpokenWhenItResumes() {
        Devices.register(mUnrClient, PLAYER);
        // Built as the launcher would build it, with the text in the extra keyed by the fragment's
        // class name.
        Intent landscape = new Intent(mApp, TextInputLandscapeActivity.class)
                .putExtra(TextInputFragment.class.getName(), "good");
        ActivityController<TextInputLandscapeActivity> other =
                Robolectric.buildActivity(TextInputLandscapeActivity.class, landscape).setup();
        EditText field = (EditText) other.get().findViewById(R.id.text_input_edittext);
        field.setText("good evening");
        other.get().findViewById(R.id.text_input_micbtn).performClick();
        idle(100);
        Intent recognition = shadowOf(other.get()).getNextStartedActivityForResult().intent;
        // Paused before the result and resumed after it, as when the recogniser covers the
        // activity.
        other.pause();
        shadowOf(other.get()).receiveResult(recognition, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(List.of("all"))));
        other.resume();
        idle(500);
        // The spoken phrase is appended to what was typed, after a space, and the field keeps it
        // across the resume.
        assertEquals("good evening all", field.getText().toString());

        other.get().findViewById(R.id.text_input_micbtn).performClick();
        idle(100);
        recognition = shadowOf(other.get()).getNextStartedActivityForResult().intent;
        shadowOf(other.get()).receiveResult(recognition, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(List.of("fine", "find"))));
        idle(100);
        // Two candidates show a list, and backing out of it leaves the field as it was.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle(100);
        assertEquals("good evening all", field.getText().toString());
    }

    @Test
    public void theFreePadsBookmarkButtonListsTheBrowsersBookmarksAndOneOpensOnTheDevice() {
        Devices.register(mUnrClient, PLAYER);
        open("Free pad");
        tap(find("Bookmarks"));
        // The free pad's Bookmarks button starts BookmarkActivity for a result, and that activity
        // is then built from the intent.
        Intent started = started();
        assertEquals(BookmarkActivity.class.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(BookmarkActivity.class, started).setup()
                .get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        Background.waitFor("the bookmarks", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Picking an entry opens it on the device, and the activity finishes with RESULT_OK.
        Background.waitFor("the page", () -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anAccessErrorInTheBookmarksDeletesTheDevice() throws Exception {
        Devices.register(mUnrClient, PLAYER);
        open("Free pad");
        tap(find("Bookmarks"));
        Intent started = started();
        // Revoked after the launcher starts the activity but before the activity asks for
        // bookmarks, so its request is refused.
        revoke();
        Activity activity = Robolectric.buildActivity(BookmarkActivity.class, started).setup()
                .get();
        Background.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.isFinishing());
        // The finished activity's result reaches the launcher, which then removes the device and
        // opens the device list.
        shadowOf(mLauncher).receiveResult(started, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        assertNull(mUnrClient.getDeviceRecord(PLAYER));
        assertEquals(MainActivity.class.getName(),
                shadowOf(mLauncher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeviceWithoutABrowserCannotGiveBookmarks() {
        Devices.register(mUnrClient, TV);
        Activity activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Background.waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog(R.string.IDMR_TEXT_COMMON_CANNOT_GET_INFORMATION_FAIL_STRING)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The extra defaults to true here, so false proves that the result intent carries it set
        // to false.
        assertFalse(shadowOf(activity).getResultIntent()
                .getBooleanExtra(BookmarkActivity.class.getName(), true));
    }

    @Test
    public void powerAsksFirstThenTurnsTheDeviceOffByNameOrOverRdis() {
        Devices.register(mUnrClient, INTERNET_TV);
        open("Full remote");
        Background.waitFor("the session", () -> mDevices.received("itv").isEmpty());
        tap(find("Power"));
        AlertDialog dialog = dialog(R.string.IDMR_TEXT_CAUTION_POWER_OFF_STRING);
        // Cancel sends nothing; the exact lists at the end show that only one power event reached
        // each device.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        tap(find("Power"));
        dialog(R.string.IDMR_TEXT_CAUTION_POWER_OFF_STRING)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming sends the power key over RDIS to the Internet TV.
        waitForEvents("itv", "KEY 26");
        // The launcher is paused before a second launcher is opened for the player, which is
        // registered last and so becomes the current device.
        mController.pause();

        Devices.register(mUnrClient, PLAYER);
        open("Full remote");
        tap(find("Power"));
        dialog(R.string.IDMR_TEXT_CAUTION_POWER_OFF_STRING)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // By name, the player gets a Power key, after which the app has no current device.
        Background.waitFor("the key", () -> mUnrClient.getCurrentDeviceRecord() == null);
        assertEquals(List.of("key Power"), mDevices.received("player"));
        assertEquals(List.of("KEY 26"), mDevices.received("itv"));
    }

    @Test
    public void syncedRemotesFollowTheDevicesMenuTextFieldAndCursorAndComeBack() {
        DeviceRecord player = Devices.register(mUnrClient, PLAYER);
        open("Simple remote");
        key("Home");
        // Waits 1.5 seconds of wall time so that at least one status poll can happen; without
        // sync, the remote stays on the simple remote.
        long polled = System.currentTimeMillis() + 1500;
        Background.waitFor("a status", () -> System.currentTimeMillis() > polled);
        assertEquals("service:sony.com:mediaremote:simpleremote", screen());
        // Return ends the device's menu, and the wait lets that status pass too before sync is
        // turned on.
        key("Return");
        long closed = System.currentTimeMillis() + 1500;
        Background.waitFor("a status", () -> System.currentTimeMillis() > closed);

        player.setKeyboardSyncEnable(true);
        player.setRemoteSyncEnable(true);
        // With keyboard and remote sync on and saved, the remotes follow the device's statuses
        // from then on.
        mUnrClient.saveDeviceRecord(player);
        key("Home");
        waitForScreen("fullremote");
        View pages = mLauncher.findViewById(R.id.fullremote_flick_layout);
        View page = find("Enter");
        // Climbs from the Enter button to its page, the direct child of the flick layout, to learn
        // which page should show.
        while (page.getParent() != pages) {
            page = (View) page.getParent();
        }
        idle(1500);
        // Once the device's menu shows, the full remote scrolls to the top of the page holding
        // Enter.
        assertEquals(page.getTop(), pages.getScrollY());
        // Confirm opens a text field on the device, which brings up text input, and Return brings
        // back the full remote.
        key("Confirm");
        waitForScreen("textinput");
        key("Return");
        waitForScreen("fullremote");
        // Input switches the remote to the free pad, and pressing it again returns to the full
        // remote.
        key("Input");
        waitForScreen("freepad");
        key("Input");
        waitForScreen("fullremote");
    }
}
