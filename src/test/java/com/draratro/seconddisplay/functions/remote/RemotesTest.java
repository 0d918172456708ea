package com.draratro.seconddisplay.functions.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.settings.SoundEffect;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.ui.flick.VerticalFlickLayout;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The simple remote, the full remote and the free pad, opened from the launcher's function list
 * on the stand-in devices and the demo: what reaches the device by name or over RDIS, and the
 * sounds they play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class RemotesTest {

    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    private static final String TV = "uuid:00000000-0000-1010-8000-0000000000b2";
    private static final String INTERNET_TV = "uuid:00000000-0000-1010-8000-0000000000e5";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;
    private ActivityController<LauncherActivity> mController;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
        // The sound setting is static and the last test turns it off, so each test switches it
        // back on.
        SoundEffect.setSoundEffect(true);
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause();
        }
        Devices.stop(mApp, mDevices);
    }

    /** Starts the launcher on the current device and opens the function with that title. */
    private View open(String function) {
        // Fully set up so that the function list exists; the controller is kept so tearDown can
        // pause it and key can dispatch to it.
        mController = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = mController.get();
        Devices.openFunction(launcher, function);
        // A second of main-looper time lets the opened function finish its transition before its
        // views are used.
        idle(1000);
        return launcher.getWindow().getDecorView();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down at the view's centre, moved by (dx, dy) in steps, up after ms. */
    private static void touch(View v, float dx, float dy, long ms) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Seven events: a down at the centre, five moves, and an up at the full offset, each i/6
        // of the way. For dx = 60 the points are +0, +10, ..., +60.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x + dx * i / 6, y + dy * i / 6, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // Each step advances the clock by ms/6, so for ms = 120 the finger moves every 20 ms
            // and stays down about 120 ms in all, and a 900 ms drag is long enough to count as a
            // hold.
            idle(ms / 6);
        }
    }

    private static void tap(View v) {
        touch(v, 0, 0, 60);
    }

    /** The visible view under root whose content description is the text. */
    private static View find(View root, String text) {
        // An invisible view hides its whole subtree, so a button on a removed or hidden page is
        // never found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf makes a missing description the text "null", so a view without a
        // description never matches an ordinary label.
        if (text.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        // Depth-first in child order, so the first visible match wins.
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void key(int keyCode) {
        // Down then up go to the activity, as a hardware key such as volume would arrive.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            mController.get().dispatchKeyEvent(new KeyEvent(action, keyCode));
        }
    }

    private void waitForEvents(String device, String... events) {
        // Uses equals, so the events must arrive in this order and with nothing else; in
        // particular, a key that ought not to reach the device would make the wait fail.
        Background.waitFor(String.join(", ", events) + " on " + device,
                () -> mDevices.received(device).equals(List.of(events)));
    }

    private static int played(int sound) {
        // Reads SoundEffect's private static pool, so counts add up across the test and the
        // assertions compare running totals.
        SoundPool pool = ReflectionHelpers.getStaticField(SoundEffect.class, "mSoundPool");
        return shadowOf(pool).getResourcePlaybacks(sound).size();
    }

    @Test
    public void simpleRemoteSendsItsPadButtonsAndVolumeKeysByName() {
        Devices.register(mUnrClient, TV);
        View root = open("Simple remote");
        View pad = root.findViewById(R.id.simple_operation_zone_layout);
        // On the TV, a tap on the pad sends Confirm and a quick 150-pixel upward flick sends Up,
        // both as single named keys.
        tap(pad);
        touch(pad, 0, -150, 120);
        tap(root.findViewById(R.id.simple_operation_tap_left)
                .findViewById(R.id.simple_arrow_layout_arrow_normal));
        tap(find(root, "Options"));
        key(KeyEvent.KEYCODE_VOLUME_UP);
        // The volume key reaches the TV as a named key, last in order.
        waitForEvents("tv", "key Confirm", "key Up", "key Left", "key Options", "key VolumeUp");
    }

    @Test
    public void anInternetTvTakesTheSimpleRemoteOverRdisAndADragHoldsItsKey() {
        Devices.register(mUnrClient, INTERNET_TV);
        View root = open("Simple remote");
        View pad = root.findViewById(R.id.simple_operation_zone_layout);
        // Over RDIS a tap is a single key, while a slow 900 ms drag left holds its key from the
        // start of the drag until the finger lifts.
        tap(pad);
        touch(pad, -150, 0, 900);
        tap(find(root, "Home"));
        // On the Internet TV the volume key goes out as a held key, down and then up.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        waitForEvents("itv", "KEY 66", "KEY 21 DOWN", "KEY 21 UP", "KEY 3", "KEY 25 DOWN",
                "KEY 25 UP");
    }

    @Test
    public void fullRemotePagesLoseThoseLeftEmptyAndTheirButtonsSendTheirCommands() {
        Devices.register(mUnrClient, PLAYER);
        View root = open("Full remote");
        VerticalFlickLayout pages = (VerticalFlickLayout) root.findViewById(
                R.id.fullremote_flick_layout);
        // The player has no connected display: its TV page is gone, the others stay.
        assertEquals(7, pages.getChildCount());
        // find skips invisible views, so a null here means that no visible TV volume button is
        // left anywhere.
        assertNull(find(root, "TV vol +"));
        assertNotNull(find(root, "Reload"));
        // On the first page there is nothing above, so the up arrow is hidden.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.scroll_up_arrow).getVisibility());

        // A quick 400-pixel upward flick moves one page. The scroll then equals one page height,
        // which assumes that every page is as tall as the flick layout.
        touch(pages, 0, -400, 60);
        idle(1000);
        assertEquals(pages.getHeight(), pages.getScrollY());
        assertEquals(View.VISIBLE, root.findViewById(R.id.scroll_up_arrow).getVisibility());
        tap(find(root, "2"));
        // A player's volume is not the phone's volume keys'.
        key(KeyEvent.KEYCODE_VOLUME_UP);
        tap(find(root, "5"));
        // Only the two number keys reach the player, so the volume key in between was kept on the
        // phone.
        waitForEvents("player", "key Num2", "key Num5");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullRemoteFirstShowsItsTopPageOnceItHasSlidIn() {
        // Drawn frame by frame as on a device, so the slide-in ends before the pages are parked.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            Devices.register(mUnrClient, PLAYER);
            View root = open("Full remote");
            // Two seconds of drawn frames let the slide-in animation run to its end before the
            // scroll position is checked.
            idle(2000);
            assertEquals(0, root.findViewById(R.id.fullremote_flick_layout).getScrollY());
            assertTrue(mController.get().getRemoteManager().isFullRemoteInitialAnimed());
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void aPlayersRemoteTypeChoosesItsRegionsFullRemote() {
        DeviceRecord player = Devices.register(mUnrClient, PLAYER);
        // As the remote type setting stores the choice.
        player.setSubRemoteType("RMT-B119P");
        // The stored sub remote type alone picks the layout; the expected layout is the one that
        // RemoteLayoutConfig maps this type to.
        assertEquals(R.layout.remote_rmt_b122p,
                RemoteLayoutConfig.getFullRemoteLayoutId(mApp, player));
    }

    @Test
    public void freePadTurnsTapsDragsHoldsAndPinchesIntoMouseAndZoomEvents() {
        Devices.register(mUnrClient, INTERNET_TV);
        View root = open("Free pad");
        View pad = root.findViewById(R.id.freepad_layout_zone_layout);
        // Waits for the pad to be laid out, because a width of zero would put every gesture at the
        // window's corner.
        Background.waitFor("the session", () -> mDevices.received("itv").isEmpty()
                && pad.getWidth() > 0);
        tap(pad);
        // A 60-pixel drag to the right goes out as a series of MOUSE 2 moves.
        touch(pad, 60, 0, 120);
        // A hold: the button goes down at the long press and up with the finger.
        press(pad, 0.2f, 1000);
        // Spreading two fingers to three times their distance goes out as the single KEY 168
        // event.
        pinch(pad, 3);
        // The scroll bar's upper part pages up while it is held.
        press(root.findViewById(R.id.freepad_scrollbar_layout), 0.2f, 100);
        // The exact order is tap, drag, hold, pinch and then the scroll bar's held key.
        waitForEvents("itv", "MOUSE 0 0 0.0,0.0", "MOUSE 1 0 0.0,0.0", "MOUSE 2 0 20.0,-0.0",
                "MOUSE 2 0 10.0,-0.0", "MOUSE 2 0 10.0,-0.0", "MOUSE 2 0 10.0,-0.0",
                "MOUSE 0 0 0.0,0.0", "MOUSE 1 0 0.0,0.0", "KEY 168", "KEY 92 DOWN", "KEY 92 UP");
    }

    /** A finger held still for ms on the view, at the given fraction of its height. */
    private static void press(View v, float fy, long ms) {
        long down = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Down and up share one point, and the clock runs ms after each, so the finger stays still
        // for ms before it lifts; for ms = 1000 that is long enough to be a long press.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    at[0] + v.getWidth() / 2f, at[1] + v.getHeight() * fy, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
            idle(ms);
        }
    }

    /** Two fingers on the view's centre whose distance grows to scale times in 12 moves. */
    private static void pinch(View v, float scale) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Pointer index 1 in the index bits, so the event adds the second finger.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        for (int i = -1; i <= 12; i++) {
            // Each finger sits d from the centre, and d grows from 20 to 20 * scale: for scale 3,
            // d is 20 at i = 0, 40 at i = 6 and 60 at i = 12, so the fingers end 120 pixels apart.
            float d = 20 * (1 + (scale - 1) * Math.max(0, i) / 12);
            // Step -1 puts the first finger down alone; step 0 adds the second; steps 1 to 12 move
            // both.
            int fingers = i < 0 ? 1 : 2;
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            for (int f = 0; f < fingers; f++) {
                properties[f] = new MotionEvent.PointerProperties();
                properties[f].id = f;
                coords[f] = new MotionEvent.PointerCoords();
                coords[f].x = f == 0 ? x - d : x + d;
                coords[f].y = y;
            }
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == 0 ? pointerDown
                    : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
            idle(10);
        }
    }

    @Test
    public void remotesPlayTheirSoundsOnlyWhileTheSettingIsOn() {
        // The demo stands in for a device, so only the sounds are checked here.
        Devices.connectDemo(mUnrClient);
        View root = open("Simple remote");
        View pad = root.findViewById(R.id.simple_operation_zone_layout);
        tap(pad);
        touch(pad, 150, 0, 120);
        tap(find(root, "Play"));
        // The tap, the flick and the Play button each play their own sound exactly once.
        assertEquals(1, played(R.raw.sr_select));
        assertEquals(1, played(R.raw.sr_flick));
        assertEquals(1, played(R.raw.sr_tap));

        // With the setting off, a further tap and a further Play leave the running counts where
        // they were.
        SoundEffect.setSoundEffect(false);
        tap(pad);
        tap(find(root, "Play"));
        assertEquals(1, played(R.raw.sr_select));
        assertEquals(1, played(R.raw.sr_tap));
    }
}
