/*
 * Robolectric tests drive LauncherActivity and EditShortcutActivity against the demo device that
 * setUp connects through the app's UnrClient. Every load happens in the background, so each check
 * first blocks in Background.waitFor until the views it reads are filled. The helpers launch the
 * launcher and wait for its seven functions, read the title from the TextAnimator's current view,
 * and collect shortcut tab titles by walking the view tree. drag feeds a synthetic finger through
 * a window's decor view so the editor handles a real drag. holdTasks and runHeld capture AsyncTask
 * work, letting a test destroy or stop a screen before its load runs.
 */
package com.draratro.seconddisplay.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.IntentReceiverActivity;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.connect.StoreCommonInfo;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.ui.TextAnimator;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher on the demo device: its function list, selection and Back, the shortcut bar and
 * its editor, the now playing bar, start extras and key results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class LauncherActivityTest {

    /**
     * Function id that the help guide's FunctionFragment reports, and the key findFragmentById
     * uses to look that fragment up.
     */
    private static final String HELP_GUIDE = "service:sony.com:btv:helpguide";

    /**
     * Robolectric's application for this test, cast to MediaRemote to reach its UnrClient and its
     * main and launcher existence flags.
     */
    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    /**
     * Demo record connected in setUp; startEditor also hands it to the shortcut editor through
     * StoreCommonInfo.
     */
    private DeviceRecord mDemo;

    @Before
    public void setUp() {
        // Raised before the demo is connected and any screen is built; the shared-text test flips
        // the launcher flag the same way to choose where IntentReceiverActivity forwards.
        mApp.setMainExistence(true);
        mDemo = Devices.connectDemo(mUnrClient);
    }

    /**
     * setup runs create, start and resume, but the function list fills later, so this blocks until
     * the ListView exists and its adapter holds all seven demo functions. The null check comes
     * first because the list may not be inflated yet.
     */
    private LauncherActivity launch(Intent intent) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent)
                .setup().get();
        Background.waitFor("the functions", () -> list(launcher) != null
                && list(launcher).getAdapter().getCount() == 7);
        return launcher;
    }

    /** The demo's shortcut editor, once its load has built the function grid. */
    private ActivityController<EditShortcutActivity> startEditor() {
        // The editor takes its device from StoreCommonInfo, so the record must be stored before
        // setup builds the activity.
        StoreCommonInfo.setDeviceRecord(mDemo);
        ActivityController<EditShortcutActivity> editor = Robolectric
                .buildActivity(EditShortcutActivity.class).setup();
        // Waits only for the grid view to exist; callers wait again for its cells and tabs, which
        // arrive after it.
        Background.waitFor("the grid",
                () -> editor.get().findViewById(R.id.function_grid_view) != null);
        return editor;
    }

    private static ListView list(LauncherActivity launcher) {
        return (ListView) launcher.findViewById(android.R.id.list);
    }

    /**
     * The title bar is a TextAnimator, so the text on screen is that of its current child view,
     * not of any fixed child.
     */
    private static String title(LauncherActivity launcher) {
        return ((TextView) ((TextAnimator) launcher
                .findViewById(R.id.navibar_title)).getCurrentView()).getText().toString();
    }

    private static List<String> tabs(View bar) {
        List<String> titles = new ArrayList<String>();
        collectTabs(bar, titles);
        return titles;
    }

    /**
     * Depth-first walk in child order. A ShortcutTabView adds its content description and is not
     * searched further, other groups recurse into each child, and all other leaf views are
     * skipped.
     */
    private static void collectTabs(View view, List<String> titles) {
        if (view instanceof ShortcutTabView) {
            titles.add(String.valueOf(view.getContentDescription()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTabs(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void listsTheDemoFunctionsByPriorityWithItsWebServiceAndShowsItsDisc() {
        // The demo's help guide web service has to land sixth in the priority order, after the
        // built-in functions and before Settings.
        LauncherActivity launcher = launch(new Intent());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list(launcher).getAdapter().getCount(); i++) {
            titles.add(((FunctionItem) list(launcher).getAdapter().getItem(i)).getTitle());
        }
        assertEquals(List.of("Simple remote", "Full remote", "Free pad", "Disc history",
                "Catch & Throw", "Help guide", "Settings"), titles);
        assertEquals("Functions", title(launcher));
        View bar = launcher.findViewById(R.id.npb_bar);
        // The now playing bar only becomes visible once the demo's disc status arrives in the
        // background.
        Background.waitFor("the disc", () -> bar.getVisibility() == View.VISIBLE);
        View text = launcher.findViewById(R.id.text_layout);
        // The first child of each text layout holds the line the bar displays.
        assertEquals("Northern Lights (Demo)",
                ((TextView) ((ViewGroup) text).getChildAt(0)).getText().toString());
        View summary = launcher.findViewById(R.id.sub_text_layout);
        assertEquals("Ana Berg, Jon Lind",
                ((TextView) ((ViewGroup) summary).getChildAt(0)).getText().toString());
    }

    @Test
    public void aSelectedFunctionOpensInsideAndBackGoesToTheListThenAsksToQuit() {
        LauncherActivity launcher = launch(new Intent());
        // Position 5 is "Help guide" in the order the first test asserts, and the row id passed is
        // the same number.
        list(launcher).performItemClick(null, 5, 5);
        Background.waitFor("the help guide", () -> "Help guide".equals(title(launcher)));
        assertEquals(HELP_GUIDE, ((FunctionFragment) launcher.getCurrentFragment()).getFunctionId());

        // The first Back pops the function fragment and returns to the list. A second Back on the
        // list shows the quit dialog, which the test reads from ShadowDialog.
        launcher.onBackPressed();
        Background.waitFor("the list", () -> "Functions".equals(title(launcher)));
        assertTrue(launcher.getCurrentFragment() instanceof FunctionListFragment);
        launcher.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_COMMON_QUIT_MESSAGE_STRING),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void shortcutBarKeepsTheStoredOrderThatDraggingInTheEditorChanges() {
        LauncherActivity launcher = launch(new Intent());
        View bar = launcher.findViewById(R.id.shortcut_bar);
        // By default the bar holds five tabs, and Help guide is not one of them.
        Background.waitFor("the tabs", () -> tabs(bar).size() == 5);
        assertEquals(List.of("Simple remote", "Full remote", "Free pad", "Disc history",
                "Settings"), tabs(bar));

        ActivityController<EditShortcutActivity> editor = startEditor();
        GridView grid = (GridView) editor.get().findViewById(R.id.function_grid_view);
        View editBar = editor.get().findViewById(R.id.shortcut_bar);
        // The grid holds seven cells, one per function, and the editor's own bar has the same five
        // tabs as the launcher's.
        Background.waitFor("the editor", () -> grid.getChildCount() == 7
                && tabs(editBar).size() == 5);
        // Child 6 is the last cell, Help guide. Dropping it on tab index 2 replaces Free pad
        // there, and the other four tabs stay in place.
        View help = grid.getChildAt(6);
        // The bar's first child group holds the tabs, and its child 2 is the third tab, Free pad.
        View freePad = ((ViewGroup) ((ViewGroup) editBar).getChildAt(0))
                .getChildAt(2);
        drag(editor.get().getWindow().getDecorView(), help, freePad);
        assertEquals(List.of("Simple remote", "Full remote", "Help guide", "Disc history",
                "Settings"), tabs(editBar));
        // The editor is fully shut before a new launcher starts, so the order the new launcher
        // reads is the one the drag stored.
        editor.pause().stop().destroy();

        // A fresh launcher has to show the edited order, and tapping its third tab must open the
        // help guide.
        launcher = launch(new Intent());
        View newBar = launcher.findViewById(R.id.shortcut_bar);
        Background.waitFor("the stored order", () -> tabs(newBar).contains("Help guide"));
        assertEquals(List.of("Simple remote", "Full remote", "Help guide", "Disc history",
                "Settings"), tabs(newBar));
        ((ViewGroup) ((ViewGroup) newBar).getChildAt(0)).getChildAt(2)
                .performClick();
        // launcher was reassigned above, so the lambda below needs this effectively final copy.
        LauncherActivity opened = launcher;
        Background.waitFor("the help guide", () -> "Help guide".equals(title(opened)));
    }

    /**
     * The h240dp qualifier makes the screen short enough that the seven cell grid has to scroll.
     */
    @Test
    @Config(qualifiers = "h240dp")
    public void aPressedCellOfTheScrolledEditorGridDragsItsOwnFunction() {
        ActivityController<EditShortcutActivity> editor = startEditor();
        GridView grid = (GridView) editor.get().findViewById(R.id.function_grid_view);
        View editBar = editor.get().findViewById(R.id.shortcut_bar);
        Background.waitFor("the editor", () -> grid.getChildCount() > 0
                && tabs(editBar).size() == 5);
        // Scrolling one pixel more than a cell's height moves the first row off screen. After
        // that, child 0 shows a later adapter position, and the assert checks that the scroll took
        // effect.
        grid.scrollListBy(grid.getChildAt(0).getHeight() + 1);
        assertTrue(grid.getFirstVisiblePosition() > 0);
        // Title at the first visible position, which is the function shown in child 0 after the
        // scroll.
        String pressed = ((FunctionItem) grid.getItemAtPosition(grid.getFirstVisiblePosition()))
                .getTitle();
        drag(editor.get().getWindow().getDecorView(), grid.getChildAt(0),
                ((ViewGroup) ((ViewGroup) editBar).getChildAt(0)).getChildAt(2));
        // The dropped tab must carry the function of the pressed cell, not the function at adapter
        // position 0.
        assertEquals(pressed, tabs(editBar).get(2));
    }

    /** A finger down on from, moving, and up on to, as the window gets it. */
    private static void drag(View root, View from, View to) {
        // Coordinates are taken in window space, which is what the decor view's dispatchTouchEvent
        // expects, and each point is the centre of its view.
        int[] a = new int[2];
        int[] b = new int[2];
        from.getLocationInWindow(a);
        to.getLocationInWindow(b);
        float x0 = a[0] + from.getWidth() / 2f;
        float y0 = a[1] + from.getHeight() / 2f;
        float x1 = b[0] + to.getWidth() / 2f;
        float y1 = b[1] + to.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Seven events 20 ms apart: i=0 is DOWN, i=1 to 5 are MOVE, i=6 is UP. Each step advances
        // one sixth of the way, so a drag from x 100 to x 400 passes x 150, 200, 250, 300, 350 and
        // ends at 400.
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = i / 6f;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            root.dispatchTouchEvent(event);
            // The event is handed back to MotionEvent's pool once the dispatch has finished with
            // it.
            event.recycle();
        }
    }

    @Test
    public void startFunctionExtraOpensItsFunctionOnceTheWebServicesAreIn() {
        // The START_FUNCTION extra opens the help guide directly, and only after the web services
        // have loaded, because that function is one of them.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent()
                .putExtra("com.draratro.seconddisplay.view.START_FUNCTION", "LAUNCH:HelpGuide"))
                .setup().get();
        Background.waitFor("the help guide", () -> "Help guide".equals(title(launcher)));
        // Once the extra has been consumed, the launcher's intent must hold no extras at all.
        assertNull(launcher.getIntent().getExtras());
    }

    @Test
    public void aSharedTextGoesToTheRunningLauncher() {
        // With the launcher flagged as running, a shared text goes on to LauncherActivity with
        // CLEAR_TOP set, carrying its text, and the receiver finishes.
        mApp.setLauncherExistence(true);
        IntentReceiverActivity receiver = Robolectric.buildActivity(IntentReceiverActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "http://example.invalid/")).setup().get();
        Intent next = shadowOf(receiver).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.invalid/", next.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(receiver.isFinishing());

        mApp.setLauncherExistence(false);
        // With the launcher flag down, even an intent without an action or type goes on to
        // MainActivity.
        receiver = Robolectric.buildActivity(IntentReceiverActivity.class, new Intent()
                .putExtra(Intent.EXTRA_TEXT, "x")).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSuccessfulPowerOffReturnsToTheDeviceList() {
        LauncherActivity launcher = launch(new Intent());
        // A PowerOff that succeeds clears the current device. The launcher then moves to
        // MainActivity, the demo is disconnected, and no toast is shown.
        mUnrClient.sendKey(mDemo, "PowerOff", UnrClient.Control.HIT, 1);
        Background.waitFor("the key", () -> mUnrClient.getCurrentDeviceRecord() == null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(mDemo.isConnected());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Holds the app's background tasks until the test runs them. */
    private static List<Runnable> holdTasks() {
        // The overridden executor appends every AsyncTask job to this list rather than running it,
        // so no job runs until runHeld.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    private static void runHeld(List<Runnable> held) {
        // The loop runs over a copy, so jobs can add to held while it runs. Idling the main looper
        // afterwards delivers the results those jobs posted back.
        for (Runnable task : new ArrayList<Runnable>(held)) {
            task.run();
        }
        held.clear();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void screensLeftWhileTheWebServicesLoadDropTheirResult() {
        List<Runnable> held = holdTasks();
        // The launcher is destroyed before its web service load runs. The held load then runs
        // against the dead screen, and the test passes only if nothing throws.
        Robolectric.buildActivity(LauncherActivity.class, new Intent()).setup()
                .pause().stop().destroy();
        runHeld(held);

        StoreCommonInfo.setDeviceRecord(mDemo);
        // The same check for an editor destroyed while its load is held.
        Robolectric.buildActivity(EditShortcutActivity.class).setup().pause().stop().destroy();
        runHeld(held);

        ActivityController<EditShortcutActivity> editor = Robolectric
                .buildActivity(EditShortcutActivity.class).setup();
        // Here the editor is only stopped, after saving state. Its result arrives while stopped,
        // and the restarted editor must still fill all seven cells.
        editor.pause().saveInstanceState(new Bundle()).stop();
        runHeld(held);
        editor.restart().start().resume();
        GridView grid = (GridView) editor.get().findViewById(R.id.function_grid_view);
        Background.waitFor("the editor", () -> grid.getChildCount() == 7);
    }

    @Test
    public void theEditErrorStaysAcrossARotation() {
        // Jobs are held and never run, so the editor's load never finishes while the dialog is
        // shown and recreated.
        holdTasks();
        StoreCommonInfo.setDeviceRecord(mDemo);
        ActivityController<EditShortcutActivity> editor = Robolectric
                .buildActivity(EditShortcutActivity.class).setup();
        EditShortcutActivity first = editor.get();
        EditErrorDialogFragment.show(first.getSupportFragmentManager());
        // Idling commits the dialog fragment's transaction before recreate, so the fragment is
        // part of the saved state.
        ShadowLooper.idleMainLooper();
        editor.recreate();
        // Recreation replaces the activity without finishing the first instance, and the new
        // fragment manager must still hold the dialog under its tag.
        assertFalse(first.isFinishing());
        assertNotNull(editor.get().getSupportFragmentManager().findFragmentByTag("edit_error"));
    }

    @Test
    public void aFragmentWithoutAnAnimationForItsDirectionGetsNone() {
        LauncherActivity launcher = launch(new Intent());
        FunctionFragment list = (FunctionFragment) launcher.getCurrentFragment();
        // Both directions that define no animation must yield null: the list fragment's close with
        // enter true, and the help guide fragment's open with enter false.
        assertNull(list.onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE, true, 0));
        assertNull(launcher.findFragmentById(HELP_GUIDE)
                .onCreateAnimation(FragmentTransaction.TRANSIT_FRAGMENT_OPEN, false, 0));
    }
}
