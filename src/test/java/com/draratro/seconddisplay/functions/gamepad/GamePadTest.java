package com.draratro.seconddisplay.functions.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The game pad, opened from the launcher's function list on the stand-in's Internet TV: its
 * steering and buttons as they reach the device over RDIS, its settings, and its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class GamePadTest {

    private static final String INTERNET_TV = "uuid:00000000-0000-1010-8000-0000000000e5";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    /**
     * Its shadow shows whether the pad is vibrating, which is how the tests see haptic feedback.
     */
    private final Vibrator mVibrator =
            (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
    private DeviceStandIn mDevices;
    private DeviceRecord mDevice;
    private ActivityController<LauncherActivity> mLauncher;
    private ActivityController<GamePadActivity> mPad;
    private View mSurface;
    /**
     * Set only on ACTION_DOWN, so every later event of the same gesture carries the first finger's
     * down time, as real gestures do.
     */
    private long mDownTime;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
        mDevice = Devices.register(mUnrClient, INTERNET_TV);
        // The nickname that the settings after a registration store.
        mUnrClient.setName("Test phone");
    }

    @After
    public void tearDown() {
        if (mPad != null) {
            mPad.pause();
        }
        Devices.stop(mApp, mDevices);
    }

    /** Opens the game pad from the launcher's function list, as the launcher starts it. */
    private Intent openPad() {
        // The launcher is fully set up so that its function list exists before openFunction picks
        // "Game pad" from it.
        mLauncher = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = mLauncher.get();
        Devices.openFunction(launcher, "Game pad");
        // The launcher only records the pad's intent, so the pad is built from that intent by hand
        // after the launcher is paused, as it would be when the pad covers it.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        mLauncher.pause();
        startPad(intent);
        return intent;
    }

    private void startPad(Intent intent) {
        // The surface is looked up once per pad, and the coordinate helpers read its size after
        // setup has laid it out.
        mPad = Robolectric.buildActivity(GamePadActivity.class, intent).setup();
        mSurface = mPad.get().findViewById(R.id.surfaceView1);
    }

    private static void idle() {
        // Runs the main looper 100 ms ahead so that posted work, such as a shown dialog fragment's
        // transaction, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A point of the steering, in the pad's units (800 x 480) from its centre. */
    private float[] steering(float dx, float dy) {
        // One scale keeps the 800 x 480 layout's proportions: on an 800 x 480 surface the scale is
        // 1 and the steering centre is (202, 258), so steering(0, -100) is (202, 158), above the
        // centre.
        float scale = Math.min(mSurface.getWidth() / 800f, mSurface.getHeight() / 480f);
        return new float[] {(202 + dx) * scale, mSurface.getHeight() - (222 - dy) * scale};
    }

    /** A point of the buttons, in the pad's units from their centre. */
    private float[] buttons(float dx, float dy) {
        // Mirrors the steering from the right edge: on an 800 x 480 surface the buttons' centre is
        // (598, 258), and a positive dy moves down.
        float scale = Math.min(mSurface.getWidth() / 800f, mSurface.getHeight() / 480f);
        return new float[] {mSurface.getWidth() - (202 - dx) * scale,
                mSurface.getHeight() - (222 - dy) * scale};
    }

    /** A touch on the pad with a finger at each point, the first finger's action index 0. */
    private void touch(int action, float[]... points) {
        // Every other action reuses the stored down time, so a gesture must begin with
        // ACTION_DOWN.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = SystemClock.uptimeMillis();
        }
        MotionEvent.PointerProperties[] properties =
                new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal array positions, so a finger keeps its id as long as it keeps its
            // place in the points passed.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event is dispatched straight to the surface, so only the surface's own touch
        // handling is exercised.
        MotionEvent event = MotionEvent.obtain(mDownTime, SystemClock.uptimeMillis(), action,
                points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        mSurface.dispatchTouchEvent(event);
        event.recycle();
    }

    private void waitForEvents(String... events) {
        // Uses equals, not contains, so the order must match and no extra event may arrive; the
        // list grows for the whole test, so later waits repeat the earlier events.
        Background.waitFor(String.join(", ", events),
                () -> mDevices.received("itv").equals(List.of(events)));
    }

    private Dialog dialog(String tag) {
        // Idles first so that a dialog fragment just shown has been added and its dialog created
        // before findFragmentByTag looks for it.
        idle();
        return ((DialogFragment) mPad.get().getSupportFragmentManager().findFragmentByTag(tag))
                .getDialog();
    }

    @Test
    public void thePadSendsItsSteeringAndButtonsAsHeldKeysOverRdis() {
        Intent intent = openPad();
        assertEquals("127.0.0.1",
                intent.getStringExtra(GamePadActivity.INTENT_EXTRA_KEY_IP_ADDRESS));
        assertEquals(Integer.parseInt(mDevice.getRdisPort()),
                intent.getIntExtra(GamePadActivity.INTENT_EXTRA_KEY_RDIS_PORT, 0));
        assertEquals("Test phone", intent.getStringExtra(GamePadActivity.INTENT_EXTRA_KEY_NAME));
        assertEquals(mUnrClient.createDeviceId(),
                intent.getStringExtra(GamePadActivity.INTENT_EXTRA_KEY_DEVICE_ID));

        // A tap between the two parts, and one within the steering's dead zone, hold nothing.
        float[] middle = {mSurface.getWidth() / 2f, mSurface.getHeight() / 4f};
        // Halfway across and a quarter down lies between the steering and the buttons.
        touch(MotionEvent.ACTION_DOWN, middle);
        touch(MotionEvent.ACTION_UP, middle);
        // Ten units from the centre falls in the dead zone, so no key is sent and there is no
        // vibration.
        touch(MotionEvent.ACTION_DOWN, steering(10, 10));
        touch(MotionEvent.ACTION_UP, steering(10, 10));
        assertFalse(shadowOf(mVibrator).isVibrating());

        // One finger steers up, another holds A; both slide a quarter turn, and let go.
        touch(MotionEvent.ACTION_DOWN, steering(0, -100));
        // The first real hold vibrates, because haptic feedback is on by default.
        assertTrue(shadowOf(mVibrator).isVibrating());
        // ACTION_POINTER_DOWN with index 1 in the index bits puts a second finger down while the
        // first stays at its old point.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                steering(0, -100), buttons(0, 100));
        // Both fingers turn a quarter from their first positions: the steering from up to right,
        // the buttons from bottom to right. Each part releases its old key before it holds the new
        // one.
        touch(MotionEvent.ACTION_MOVE, steering(100, 0), buttons(100, 0));
        // The second finger lifts while the first remains, and only then does the first lift with
        // ACTION_UP.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                steering(100, 0), buttons(100, 0));
        touch(MotionEvent.ACTION_UP, steering(100, 0));
        // The order shows that each part swaps its own key: the up key is released before the
        // right key goes down, the A key before the next button's key, and the steering's key is
        // released last.
        waitForEvents("KEY 19 DOWN", "KEY 96 DOWN", "KEY 19 UP", "KEY 22 DOWN", "KEY 96 UP",
                "KEY 97 DOWN", "KEY 97 UP", "KEY 22 UP");
    }

    @Test
    public void settingsSteerAnalogAssignAKeyAndStopVibrationForLaterPadsToo() {
        Intent intent = openPad();
        // The settings are opened from the pad's options menu, and every later dialog is reached
        // through them.
        shadowOf(mPad.get()).clickMenuItem(R.id.gamepad_settings);
        Dialog settings = dialog(SettingsDialog.FRAGMENT_TAG);

        // Each settings entry opens its own dialog fragment, found by tag once the looper has
        // idled.
        settings.findViewById(R.id.gamepad_joystick_settings).performClick();
        Dialog joystick = dialog("gamepad_dialog_joystick");
        TextView mode = (TextView) joystick.findViewById(R.id.gamepad_button_is_analog_param);
        assertEquals("Digital", mode.getText().toString());
        // Picking item 1 of the steering selection switches from Digital to Analog, and the
        // joystick dialog's label follows once the looper has run.
        joystick.findViewById(R.id.gamepad_button_is_analog_id).performClick();
        ((AlertDialog) dialog(SteeringSelection.FRAGMENT_TAG)).getListView()
                .performItemClick(null, 1, 1);
        idle();
        assertEquals("Analog", mode.getText().toString());
        joystick.cancel();
        idle();

        settings.findViewById(R.id.gamepad_assign_keys).performClick();
        Dialog keys = dialog("gamepad_dialog_assign_keys");
        TextView key = (TextView) keys.findViewById(R.id.gamepad_button_b_analog_param);
        assertEquals("BUTTON_B", key.getText().toString());
        // The key list is a plain AlertDialog with no fragment tag, so it is taken as the latest
        // dialog shown; item 16 is checked to be BUTTON_START before it is clicked.
        keys.findViewById(R.id.gamepad_button_b_analog_id).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("BUTTON_START", choices.getAdapter().getItem(16));
        choices.performItemClick(null, 16, 16);
        idle();
        assertEquals("BUTTON_START", key.getText().toString());
        keys.cancel();
        idle();

        // A click toggles haptic feedback from its default of on to off.
        settings.findViewById(R.id.gamepad_haptic_feedback).performClick();
        settings.cancel();
        idle();

        // The stick goes full up and back at the finger's release; B sends its new key, and
        // nothing vibrates.
        touch(MotionEvent.ACTION_DOWN, steering(0, -200));
        touch(MotionEvent.ACTION_UP, steering(0, -200));
        // The right-hand button now sends its reassigned key.
        touch(MotionEvent.ACTION_DOWN, buttons(100, 0));
        touch(MotionEvent.ACTION_UP, buttons(100, 0));
        assertFalse(shadowOf(mVibrator).isVibrating());
        waitForEvents("JOYSTICK 0.00 -1.00", "JOYSTICK 0.00 0.00", "KEY 108 DOWN",
                "KEY 108 UP");

        // A pad opened later steers the same, and its settings show vibration off.
        mPad.pause().stop().destroy();
        startPad(intent);
        touch(MotionEvent.ACTION_DOWN, steering(-120, 0));
        touch(MotionEvent.ACTION_UP, steering(-120, 0));
        waitForEvents("JOYSTICK 0.00 -1.00", "JOYSTICK 0.00 0.00", "KEY 108 DOWN",
                "KEY 108 UP", "JOYSTICK -0.50 0.00", "JOYSTICK 0.00 0.00");
        shadowOf(mPad.get()).clickMenuItem(R.id.gamepad_settings);
        // The menu is opened again on the new pad to check that the haptic switch was stored as
        // off.
        assertFalse(((CheckBox) dialog(SettingsDialog.FRAGMENT_TAG)
                .findViewById(R.id.gamepad_haptic_feedback_checkbox)).isChecked());
    }

    @Test
    public void theFunctionsItemClosesThePadLettingGoOfWhatItHolds() {
        openPad();
        // The left-hand button is held down and never released by a touch.
        touch(MotionEvent.ACTION_DOWN, buttons(-100, 0));
        shadowOf(mPad.get()).clickMenuItem(R.id.gamepad_functions);
        // The Functions menu item finishes the pad.
        assertTrue(mPad.get().isFinishing());
        mPad.pause();
        mPad = null;
        // Pausing the finishing pad is what sends the release of the button that was still held.
        waitForEvents("KEY 99 DOWN", "KEY 99 UP");
    }
}
