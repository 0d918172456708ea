package com.draratro.seconddisplay.functions.discinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.RelatedActionDialogFragment;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.ui.TextAnimator;
import com.draratro.seconddisplay.view.R;

import java.nio.file.Files;
import java.nio.file.Path;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Disc history and disc info in the launcher: the stand-in player's inserted disc and history, a
 * BD's and a CD's information, the external-service dialog of a name, the error dialogs, and the
 * demo device's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class DiscHistoryTest {

    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    /**
     * Expected flattened history: section headers are one-text rows, and a disc row joins its
     * title and cast. Tests tap by index: 3 is "Mountain Pass", 4 is "Night Ferry", which has no
     * cast and so stays alone, and 6 is "Quiet Tides".
     */
    private static final List<String> PLAYER_HISTORY = List.of("Inserted disc",
            "Harbour Lights | Eva Stone, Leo Marsh", "Video history",
            "Mountain Pass | Nora Hill, Sam Frost", "Night Ferry", "Music history",
            "Quiet Tides | The Shore Trio");

    /**
     * Field initializers run again for each test instance, so every test reads the client from the
     * current application.
     */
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

    /** The launcher on the current device, with its functions. */
    private static LauncherActivity launch() {
        // setup() drives the activity to resumed; the wait needs the list to exist and to hold
        // more than three entries, so callers can then open a function by its name.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Background.waitFor("the functions", () -> launcher.findViewById(android.R.id.list) != null
                && ((ListView) launcher.findViewById(android.R.id.list)).getCount() > 3);
        return launcher;
    }

    /** The launcher on the current device, with its disc function opened from its list. */
    private static LauncherActivity openDiscHistory() {
        LauncherActivity launcher = launch();
        Devices.openFunction(launcher, "Disc history");
        // The title alone is not enough, because it can change before the inner fragment has a
        // view; list returns non-null only once that view exists.
        Background.waitFor("the disc history", () -> "Disc history".equals(title(launcher))
                && list(launcher) != null);
        return launcher;
    }

    private static String title(LauncherActivity launcher) {
        // The title view is a TextAnimator, so the text is read from its current child, and the
        // cast to TextView fails if that child is anything else.
        return ((TextView) ((TextAnimator) launcher.findViewById(R.id.navibar_title))
                .getCurrentView()).getText().toString();
    }

    /** The list of the disc screen that shows. */
    private static ListView list(LauncherActivity launcher) {
        // Returning null rather than throwing lets polling conditions call this while another
        // fragment is still current.
        if (!(launcher.getCurrentFragment() instanceof DiscContainerFragment)) {
            return null;
        }
        DiscContainerFragment disc = (DiscContainerFragment) launcher.getCurrentFragment();
        View view = disc.getCurrentFragment() == null ? null : disc.getCurrentFragment().getView();
        return view == null ? null : (ListView) view.findViewById(android.R.id.list);
    }

    private static View row(LauncherActivity launcher, int position) {
        ListView list = list(launcher);
        // A null convertView makes the adapter build a fresh row, so positions outside the visible
        // part of the list can still be read.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row of the disc screen's list as it shows: its texts joined by " | ". */
    private static List<String> rows(LauncherActivity launcher) {
        List<String> rows = new ArrayList<String>();
        ListView list = list(launcher);
        // Checking the list and adapter in the loop condition yields an empty result before the
        // screen is ready, and waitForRows then keeps waiting instead of failing.
        for (int i = 0; list != null && list.getAdapter() != null
                && i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collectTexts(row(launcher, i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden or gone views are skipped together with their children, so placeholder texts that
        // are not on screen never reach the result.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped, so a disc with no cast flattens to just its title, for example
        // "Night Ferry"; a TextView is never searched for children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void waitForRows(LauncherActivity launcher, List<String> rows) {
        // The whole list must match, so extra, missing or reordered rows keep it waiting.
        Background.waitFor("the rows " + rows, () -> rows.equals(rows(launcher)));
    }

    private static void tapRow(LauncherActivity launcher, int position) {
        // The position is passed as both position and id; the clicked view is null.
        list(launcher).performItemClick(null, position, position);
    }

    /** Checks the error dialog's message and taps its OK. */
    private void answerErrorDialog(int message) {
        // The dialog appears only after the failing request returns, hence the wait rather than a
        // direct read.
        Background.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for it to close means a later call cannot match this same dialog, because that
        // call requires a showing one.
        Background.waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void theHistoryShowsTheInsertedDiscAndWhatWasPlayedAndARowOpensItsDisc() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = openDiscHistory();
        waitForRows(launcher, PLAYER_HISTORY);

        // Row 3 is a video disc in the history; its information lists genre, title, cast and
        // director.
        tapRow(launcher, 3);
        waitForRows(launcher, List.of(
                "Genre: Adventure | Duration: 1:32 | Rating: PG-13 | Released: 2008", "Title",
                "Mountain Pass", "Cast", "Nora Hill | Guide", "Sam Frost | Climber", "Director",
                "Kai Berg | Director"));
        assertEquals("Disc information", title(launcher));
        // Back must return to the history, and its rows are compared at once, without waiting,
        // once the title is back.
        launcher.onBackPressed();
        Background.waitFor("the history again", () -> "Disc history".equals(title(launcher)));
        assertEquals(PLAYER_HISTORY, rows(launcher));
    }

    @Test
    public void discInfoListsABdFromTheDiscSourceAndACdWithItsTracksAndANameOpensItsServices() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = openDiscHistory();
        // The now playing bar's disc info action, with no content stored: the disc source.
        launcher.onActionSelect(RelatedActionDialogFragment.RelatedAction.DISC_INFO, null, null,
                null);
        // With no stored content, the information shown is that of the inserted disc at the top of
        // the history.
        waitForRows(launcher, List.of(
                "Genre: Drama | Duration: 1:45 | Rating: PG | Released: 2010", "Title",
                "Harbour Lights | Collector's edition", "Cast", "Eva Stone | Captain",
                "Leo Marsh | Keeper", "Director", "Ida Vale | Director", "Producer",
                "Tom Reed | Producer", "Screenwriter", "Ada North | Writer", "Notes",
                "A stand-in disc."));
        // Row 4 of this information is the first cast member; the services dialog's title is
        // "Search related content" followed by that name on a new line.
        tapRow(launcher, 4);
        Background.waitFor("the services dialog", () -> launcher.getSupportFragmentManager()
                .findFragmentByTag("external_service") != null);
        AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Search related content\nEva Stone",
                shadowOf(services).getTitle().toString());
        // The dialog is dismissed before going back so it cannot cover the history screen.
        services.dismiss();

        launcher.onBackPressed();
        Background.waitFor("the history", () -> "Disc history".equals(title(launcher)));
        waitForRows(launcher, PLAYER_HISTORY);
        // Row 6 is a music disc, whose information lists its artist and then each track with its
        // performers.
        tapRow(launcher, 6);
        waitForRows(launcher, List.of("Genre: Jazz | Released: 2005", "Title", "Quiet Tides",
                "Artist", "The Shore Trio | Artist", "Track", "1: Low Water", "The Shore Trio",
                "2: Lantern Song", "The Shore Trio with Mae Lund", "3: Home Port",
                "The Shore Trio"));
        // The stand-in's cover, not the default CD picture.
        Background.waitFor("the cover", () -> ((ImageView) row(launcher, 0)
                .findViewById(R.id.image_thumbnail)).getDrawable().getIntrinsicWidth() == 120);
    }

    @Test
    public void theHistoryAskedForBeforeTheDiscScreenIsBuiltShowsWhenItOpens() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch();
        ((DiscContainerFragment) launcher.findFragmentById(
                "service:sony.com:mediaremote:discinfo")).setDiscHistoryToContainer();
        // setDiscHistoryToContainer runs on the container found under the function's service id
        // before the function opens; opening it must then show the history already asked for.
        Devices.openFunction(launcher, "Disc history");
        waitForRows(launcher, PLAYER_HISTORY);
        assertEquals("Disc history", title(launcher));
    }

    @Test
    public void aDiscWhoseInformationIsGoneSaysSoAndGoesBackToTheHistory() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = openDiscHistory();
        waitForRows(launcher, PLAYER_HISTORY);
        tapRow(launcher, 4);
        answerErrorDialog(R.string.IDMR_TEXT_CAUTION_GET_DISC_STRING);
        Background.waitFor("the history", () -> "Disc history".equals(title(launcher)));
        assertEquals(PLAYER_HISTORY, rows(launcher));
    }

    @Test
    public void aRefusedAccessDeletesTheDeviceAndOpensTheDeviceList() throws Exception {
        // The temporary file is deleted at once, so keepRegistrations gets a path that does not
        // yet exist.
        Path registrations = Files.createTempFile("registrations", ".txt");
        Files.delete(registrations);
        mDevices.keepRegistrations(registrations);
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch();
        // The device's user deletes this phone from the device.
        Files.write(registrations, new byte[0]);
        // Once the registrations are emptied, selecting the function must fail with the access
        // caution, remove the player's record, clear the current device and start MainActivity.
        launcher.selectFunction("service:sony.com:mediaremote:discinfo");
        answerErrorDialog(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING);
        assertNull(mUnrClient.getDeviceRecord(PLAYER));
        assertNull(mUnrClient.getCurrentDeviceRecord());
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherFailuresSayWhyThenTheHistoryShowsWhatItCouldAndInfoGoesBack() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch();
        // With Wi-Fi off, each section of the history shows its own failure text in place of its
        // rows.
        Devices.setWifi(mApp, false);
        launcher.selectFunction("service:sony.com:mediaremote:discinfo");
        answerErrorDialog(R.string.IDMR_TEXT_CAUTION_WIFI_STRING);
        waitForRows(launcher, List.of("Inserted disc",
                "Could not get the information of the disc.", "Video history",
                "Could not get the playback history.", "Music history",
                "Could not get the playback history."));
        // The client keeps the last response, whose error code must be WiFiError.
        assertEquals(Response.ResultCode.WiFiError, mUnrClient.getLastResponse().getErrorCode());

        // Asking for disc information fails the same way; after the dialog, the container's inner
        // fragment is the history again.
        launcher.onActionSelect(RelatedActionDialogFragment.RelatedAction.DISC_INFO, null, null,
                null);
        answerErrorDialog(R.string.IDMR_TEXT_CAUTION_WIFI_STRING);
        Background.waitFor("the history", () -> "Disc history".equals(title(launcher)));
        assertTrue(((DiscContainerFragment) launcher.getCurrentFragment())
                .getCurrentFragment() instanceof DiscHistoryFragment);
        // Back on the history, which asks again.
        answerErrorDialog(R.string.IDMR_TEXT_CAUTION_WIFI_STRING);
    }

    @Test
    public void theDemoDeviceShowsItsDiscAndHistoryFromItsOwnData() {
        // The demo device needs no register call; its disc and history come from its own data.
        Devices.connectDemo(mUnrClient);
        LauncherActivity launcher = openDiscHistory();
        waitForRows(launcher, List.of("Inserted disc",
                "Northern Lights (Demo) | Ana Berg, Jon Lind", "Video history",
                "Ghostbusters | Bill Murray, Dan Aykroyd, Sigourney Weaver, Harold Ramis",
                "Cloudy with a Chance of Meatballs | Bill Hader, Anna Faris",
                "Surf's Up | Shia LaBeouf, Jeff Bridges, Zooey Deschanel",
                "Open Season | Martin Lawrence, Ashton Kutcher", "Open Season 3",
                "The Dark Crystal | Jim Henson, Kathryn Mullen", "Music history",
                "No playback history."));
        // Row 8 is the last video in the history; the wait checks one row of its information, then
        // the first row is compared in full.
        tapRow(launcher, 8);
        // Only the director row is waited on, so the rest of the information may come in any
        // order.
        Background.waitFor("its information", () -> rows(launcher).contains("Frank Oz | Director"));
        assertEquals("Genre: Fantasy | Duration: 1:33 | Rating: PG | Released: 1982",
                rows(launcher).get(0));
    }
}
