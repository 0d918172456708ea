/*
 * Checks MainActivity's start-up routing under Robolectric: the splash, the hand-over to device
 * selection or to the launcher, and clearing requests that come back to it. Each test builds the
 * activity with setup and advances the main looper's clock by 500 ms for the delayed hand-over. It
 * then reads which activity was started.
 */
package com.draratro.seconddisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.connect.ConnectActivity;
import com.draratro.seconddisplay.view.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric created for this test; the UnrClient state comes from it.
     */
    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();

    private static String startedClass(ActivityController<MainActivity> controller) {
        // getNextStartedActivity removes the intent it returns, so each call sees only starts made
        // since the previous call, and null when there are none.
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void startShowsSplashThenDeviceSelection() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        View progress = controller.get().findViewById(R.id.splash_progressbar);
        TextView text = (TextView) controller.get().findViewById(R.id.splash_connecting_text);

        assertTrue(mApp.isMainExisting());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("Connecting…", text.getText().toString());
        // Nothing starts while the splash shows; the next screen waits for the clock to move.
        assertEquals(null, startedClass(controller));

        // Moves the looper's clock 500 ms ahead, which covers the splash delay, and runs the work
        // that becomes due.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(ConnectActivity.class.getName(), startedClass(controller));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void startWithCurrentDeviceOpensLauncher() {
        // With a current device before start, the hand-over goes to the launcher instead of to
        // device selection.
        Devices.connectDemo(mApp.getUnrClient());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(LauncherActivity.class.getName(), startedClass(controller));
    }

    @Test
    public void clearingRequestsRouteThroughMainAndReturningToItLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
                .setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Drains the ConnectActivity start so the next check sees only the request made below.
        startedClass(controller);

        // Another screen asks for the launcher: the request comes back to this screen on top.
        MainActivity.startLauncherWithClear(controller.get());
        Intent request = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), request.getComponent().getClassName());
        assertTrue((request.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Plays out the return that the CLEAR_TOP request causes: the activity is stopped,
        // restarted and handed the request through newIntent.
        controller.pause().stop().restart().newIntent(request).resume();
        assertEquals(LauncherActivity.class.getName(), startedClass(controller));
        assertFalse(controller.get().isFinishing());

        // Back here with nothing above: the application is left.
        controller.pause().stop().restart().resume();
        assertTrue(controller.get().isFinishing());
        // Destroying the finished activity clears the main-existing flag that setup had set.
        controller.destroy();
        assertFalse(mApp.isMainExisting());
    }
}
