/*
 * Robolectric tests cover the now playing bar's related-action dialog, the external-service
 * dialog, and the intents they start. The public static helpers work together and can be reused:
 * launch waits until the bar can be tapped, openActions taps it, list finds the dialog's current
 * ListView, rows reads its names, and tap clicks one by name. install adds an activity for a
 * package to Robolectric's package manager, so launch and search intents for that package resolve.
 */
package com.draratro.seconddisplay.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.discinfo.DiscContainerFragment;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * The related-action dialog of the now playing bar (searches, party, disc details), the
 * external-service dialog of a name, and the other apps they start or offer to install.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class RelatedActionTest {

    /**
     * Id under which Devices.register adds the player whose disc the bar shows.
     */
    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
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

    /** The launcher on the current device, with its functions and its now playing bar's disc. */
    public static LauncherActivity launch() {
        // The bar's touch area gets its click listener only once the bar has its disc, so the
        // listener's presence means both are ready.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Background.waitFor("the functions and the bar", () -> launcher.findViewById(
                R.id.info_touch_area).hasOnClickListeners());
        return launcher;
    }

    /** Taps the now playing bar and returns the related-action dialog's list. */
    public static ListView openActions(LauncherActivity launcher) {
        launcher.findViewById(R.id.info_touch_area).performClick();
        Background.waitFor("the actions", () -> list(launcher) != null);
        return list(launcher);
    }

    /** The list the related-action dialog shows, or null. */
    public static ListView list(LauncherActivity launcher) {
        // Returns null when the fragment is missing, its dialog is not yet created, or the dialog
        // is not showing, so Background.waitFor can poll it and a closed dialog reads as null.
        DialogFragment dialog = (DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("related_action");
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        ViewGroup content = (ViewGroup) dialog.getDialog().findViewById(
                R.id.related_action_dialog_content_layout);
        // The first child of the content layout is a ViewFlipper with one ListView per menu level.
        // Opening a submenu flips it, so the current view is the list being shown.
        return (ListView) ((ViewFlipper) content.getChildAt(0)).getCurrentView();
    }

    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are read from each adapter item in adapter order, which is the order the rows
            // appear in.
            rows.add(((RelatedActionDialogConfig.ServiceItem) list.getAdapter().getItem(i))
                    .getName());
        }
        return rows;
    }

    /** Taps the row of that name in the related-action dialog. */
    public static void tap(LauncherActivity launcher, String name) {
        ListView list = list(launcher);
        // The position is the row's index in rows, and idling the main looper afterwards runs
        // whatever the click posted.
        int position = rows(list).indexOf(name);
        list.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Another app of that package is on the phone, taking launches, searches and shares. */
    private static void install(String pkg) throws Exception {
        // Robolectric's shadow of the package manager, with a main activity named after the
        // package.
        var packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        packages.addActivityIfNotPresent(main);
        // ACTION_MAIN gets the LAUNCHER category and ACTION_SEARCH gets DEFAULT, so a launch
        // intent and a search intent for the package both resolve to this activity.
        for (String action : new String[] {Intent.ACTION_MAIN, Intent.ACTION_SEARCH}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.ACTION_MAIN.equals(action) ? Intent.CATEGORY_LAUNCHER
                    : Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void theNowPlayingBarsActionsSearchTheTitleStartAPartyAndOpenTheDisc() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch();
        // The top level for a disc on the registered player has four rows.
        ListView actions = openActions(launcher);
        assertEquals(List.of("Search related content", "Share", "Party", "Disc details"),
                rows(actions));

        tap(launcher, "Search related content");
        assertEquals(List.of("YouTube", "Wikipedia", "Twitter", "IMDb", "Cross-service search"),
                rows(list(launcher)));
        // A web search row starts an ACTION_VIEW intent whose URL carries the title with its
        // spaces encoded as '+', and the dialog then closes, so list returns null.
        tap(launcher, "YouTube");
        Intent browser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.youtube.com/#/results?tsp=1&q=Harbour+Lights",
                browser.getDataString());
        assertNull(list(launcher));

        openActions(launcher);
        tap(launcher, "Party");
        assertEquals(List.of("Start party", "Close party"), rows(list(launcher)));
        // Start party sends the key PartyOn, and the test confirms it in the log the device named
        // "player" keeps of what it received.
        tap(launcher, "Start party");
        Background.waitFor("the party", () -> mDevices.received("player").contains(
                "key PartyOn"));

        openActions(launcher);
        // Disc details replaces the current fragment with DiscContainerFragment.
        tap(launcher, "Disc details");
        Background.waitFor("the disc", () -> launcher.getCurrentFragment()
                instanceof DiscContainerFragment);

        // A device with the cross-service search offers it too (its page is BivWebFragment's).
        RelatedActionDialogStatus biv = new RelatedActionDialogStatus();
        biv.setIsBivSupported(true);
        // Shown directly with only a title and a status marked as supporting cross-service search.
        // Only Search and Share appear at the top level, and the search list ends with the
        // cross-service entry.
        RelatedActionDialogFragment.showDialog(launcher.getSupportFragmentManager(), null,
                "Harbour Lights", null, biv);
        Background.waitFor("the actions", () -> list(launcher) != null);
        assertEquals(List.of("Search related content", "Share"), rows(list(launcher)));
        tap(launcher, "Search related content");
        assertEquals(List.of("YouTube", "Wikipedia", "Twitter", "Cross-service search"),
                rows(list(launcher)));
    }

    @Test
    public void aNamesServiceOffersToInstallTheAppItLacksThenSearchesInIt() throws Exception {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch();
        // As disc info opens it for a cast name.
        ExternalServiceDialogFragment.show(launcher.getSupportFragmentManager(), "Eva Stone",
                false, true);
        // show commits its fragment later, so the test waits for the tag before reading the
        // dialog.
        Background.waitFor("the services", () -> launcher.getSupportFragmentManager()
                .findFragmentByTag("external_service") != null);
        AlertDialog services = (AlertDialog) ((DialogFragment) launcher
                .getSupportFragmentManager().findFragmentByTag("external_service")).getDialog();
        // The service at position 3 belongs to an app that is not installed, so an offer dialog
        // tagged with that package's name appears. Its positive button starts a market search for
        // the package.
        services.getListView().performItemClick(null, 3, 3);
        Background.waitFor("the offer", () -> launcher.getSupportFragmentManager()
                .findFragmentByTag("com.imdb.mobile") != null);
        AlertDialog offer = (AlertDialog) ((DialogFragment) launcher.getSupportFragmentManager()
                .findFragmentByTag("com.imdb.mobile")).getDialog();
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_INSTALL_STRING),
                shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://search?q=pname:com.imdb.mobile",
                shadowOf(launcher).getNextStartedActivity().getDataString());

        // Once the package is installed, the same row in the search submenu starts ACTION_SEARCH
        // aimed at that package, with the disc title as the query.
        install("com.imdb.mobile");
        openActions(launcher);
        tap(launcher, "Search related content");
        tap(launcher, "IMDb");
        Intent search = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("com.imdb.mobile", search.getPackage());
        assertEquals("Harbour Lights", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void theTvsSideViewFunctionStartsThatApp() throws Exception {
        // A second device registered by name, with the matching app installed, so its function can
        // start that app.
        Devices.register(mUnrClient, "Bedroom TV");
        install("com.draratro.tvsideview");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup()
                .get();
        // Waits for more than three functions to appear, so that the device's own functions are in
        // the list before one is selected.
        Background.waitFor("the functions", () -> launcher.findViewById(android.R.id.list)
                != null && ((ListView) launcher.findViewById(android.R.id.list)).getCount() > 3);
        // Selecting the function starts the installed app through ACTION_MAIN aimed at its
        // package.
        launcher.selectFunction("service:sony.com:mediaremote:tvsideview");
        Intent start = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, start.getAction());
        assertEquals("com.draratro.tvsideview", start.getPackage());
    }
}
