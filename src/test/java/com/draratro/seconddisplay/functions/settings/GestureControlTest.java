/*
 * Feeds accelerometer readings to the launcher and checks two things: the keys the registered
 * player answers, and the sounds played through SoundEffect's pool. Each test registers or
 * connects a device record and sets its shake or flip options. It then opens the launcher with
 * launch(), which starts recording key answers in mKeys, and drives readings through read() or
 * jolts(), whose timestamps keep adding up in mNanos. setUp adds the accelerometer to the shadow
 * SensorManager before any launch, and tearDown stops the devices that setUp started. Keys are
 * polled with Background.waitFor, while sounds are read straight from the shadow of the static
 * mSoundPool.
 */
package com.draratro.seconddisplay.functions.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.NowPlayingBarCommand;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/**
 * The accelerometer's gestures on the launcher: a shake and the phone turned face down or up send
 * the chosen commands to the connected device, with their sounds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class GestureControlTest {

    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private final SensorManager mSensors =
            (SensorManager) mApp.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Sensor has no public constructor, so ShadowSensor makes it. This same instance is added in
     * setUp and named in every event, so events reach the listeners registered for it.
     */
    private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /** The keys the device was sent, in the order their answers came. */
    private final List<String> mKeys = new ArrayList<String>();
    private DeviceStandIn mDevices;
    /**
     * Running event time in nanoseconds; it only grows, so read(100, ...) twice from zero stamps
     * 100000000 and then 200000000.
     */
    private long mNanos;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
        shadowOf(mSensors).addSensor(mAccelerometer);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    /** Opens the launcher on the current device and notes the keys it sends. */
    private LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup()
                .get();
        // Set after setup on the shared UnrClient, so only answers from then on land in mKeys.
        mUnrClient.setSendKeyNotify(response -> mKeys.add(response.getKeyName()));
        return launcher;
    }

    /** The accelerometer reads x, y and z, ms after its reading before. */
    private void read(long ms, float x, float y, float z) {
        // Milliseconds become nanoseconds in long arithmetic, so a gap of 1100 ms adds 1100000000.
        mNanos += ms * 1000000L;
        shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(mAccelerometer, new float[] {x, y, z}).setTimestamp(mNanos).build());
    }

    /**
     * x alternates +25 and -25 with gravity on z, always starting at +25. So jolts(2, 100) and
     * then jolts(3, 100) read 25, -25, 25, -25, 25, each a swing of 50 from the one before.
     */
    private void jolts(int count, long apartMs) {
        for (int i = 0; i < count; i++) {
            read(apartMs, i % 2 == 0 ? 25 : -25, 0, 9.8f);
        }
    }

    /**
     * Reaches the private static field by its name, so renaming mSoundPool in SoundEffect breaks
     * every sound check here.
     */
    private static ShadowSoundPool sounds() {
        return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundEffect.class,
                "mSoundPool"));
    }

    /**
     * Waits until mKeys equals the whole list in order, so an extra or reordered key keeps it
     * waiting.
     */
    private void waitForKeys(List<String> keys) {
        Background.waitFor("the keys " + keys, () -> mKeys.equals(keys));
    }

    @Test
    public void aShakeSendsItsKeyOnceWithItsSoundAndAShakeWithNothingSetIsRefused() {
        DeviceRecord player = Devices.register(mUnrClient, PLAYER);
        player.setShakeEnable(true);
        player.setShakeCommand(NowPlayingBarCommand.PAUSE);
        launch();
        // A flat, face-up reading at time zero, so the first jolt is measured against rest.
        read(0, 0, 0, 9.8f);

        jolts(2, 100);
        assertFalse(sounds().wasResourcePlayed(R.raw.shake));
        // The third jolt within a second is the shake; more in that second make no other.
        jolts(3, 100);
        // Five jolts 100 ms apart in all: the third, at 300 ms, makes the only shake, so one Pause
        // key and one shake sound are expected.
        waitForKeys(List.of("Pause"));
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.shake).size());
        // Jolts more than a second apart are no shake.
        jolts(3, 1100);
        assertEquals(1, sounds().getResourcePlaybacks(R.raw.shake).size());

        // With shake switched off, a resting reading 1100 ms later starts a fresh window. The next
        // three jolts then play the failed sound and add no key.
        player.setShakeEnable(false);
        read(1100, 0, 0, 9.8f);
        jolts(3, 100);
        assertTrue(sounds().wasResourcePlayed(R.raw.failed));
        assertEquals(List.of("Pause"), mKeys);
    }

    @Test
    public void turnedFaceDownAndUpTheFlipCommandSendsEachHalfAndAKeyOnlyFaceDown() {
        DeviceRecord player = Devices.register(mUnrClient, PLAYER);
        player.setFlipEnable(true);
        player.setFlipCommand(GestureControlCommand.GESTURE_FLIP_MUTING.mCommandStr);
        launch();
        // Starts face up so the next negative-z readings count as turning face down.
        read(0, 0, 0, 9.8f);

        // Two face-down readings in a row before MuteOn is awaited. Small x and y tilt does not
        // stop them counting as face down.
        read(100, 0.3f, 0.2f, -9.8f);
        read(100, 0.1f, 0.2f, -9.7f);
        waitForKeys(List.of("MuteOn"));
        // Held upright, the phone is no longer face down either.
        read(100, 0, 9.8f, 0.5f);
        waitForKeys(List.of("MuteOn", "MuteOff"));

        // Changing the flip command while face up: with this command a face-down turn sends Eject
        // and turning back up sends nothing. Two face-down turns therefore add exactly two Eject
        // keys.
        player.setFlipCommand(NowPlayingBarCommand.OPEN);
        read(100, 0, 0, -9.8f);
        waitForKeys(List.of("MuteOn", "MuteOff", "Eject"));
        read(100, 0, 0, 9.8f);
        read(100, 0, 0, -9.8f);
        waitForKeys(List.of("MuteOn", "MuteOff", "Eject", "Eject"));
    }

    @Test
    public void aShakeForALauncherFunctionOpensIt() {
        DeviceRecord demo = Devices.connectDemo(mUnrClient);
        demo.setShakeEnable(true);
        demo.setShakeCommand(NowPlayingBarCommand.LAUNCHER_HELP_GUIDE);
        final LauncherActivity launcher = launch();
        final String helpGuide = "service:sony.com:btv:helpguide";
        // The shake is made only once the launcher holds a fragment with the help guide's id.
        Background.waitFor("the web functions",
                () -> launcher.findFragmentById(helpGuide) != null);

        jolts(3, 100);
        Background.waitFor("the help guide", () -> launcher.getCurrentFragment()
                instanceof FunctionFragment && helpGuide.equals(
                        ((FunctionFragment) launcher.getCurrentFragment()).getFunctionId()));
        // Opening a launcher function sends no key to the device.
        assertEquals(List.of(), mKeys);
    }
}
