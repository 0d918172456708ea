/*
 * Robolectric tests run against the devices Devices.start launches for the app, with one player
 * registered under PLAYER. The UnrClient's status monitor delivers each polled Response to a
 * listener that collects them. A test feeds these statuses into an InformationBar hosted in a bare
 * Activity and checks that the bar's text lines are visible. Keys sent to the player change its
 * source, so each change produces one more response. Further tests check the web service list, its
 * icon and setting style downloads, and the toast a refused key raises in the launcher.
 */
package com.draratro.seconddisplay.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.NotifyStatus;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.ViewingStatus;
import com.draratro.seconddisplay.common.unr.WebServiceList;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A registered stand-in player: its polled status in the now playing bar, its web services with
 * their icons and styles, and the results of its keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class NowPlayingBarTest {

    /**
     * Id Devices.register gives the player; sendKey then addresses it through the returned record.
     */
    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;
    private DeviceRecord mPlayer;

    @Before
    public void setUp() throws Exception {
        // The devices start before the player is registered so that registration can reach it, and
        // tearDown stops them so they do not outlive the test.
        mDevices = Devices.start(mApp);
        mPlayer = Devices.register(mUnrClient, PLAYER);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    /** The text of a part of the bar, at least half of whose line shows inside the bar. */
    private static String text(View layout) {
        // Takes either a TextView or a layout whose first child is one. Idling first runs any
        // pending layout. The visible part must cover at least half the view's height, so a 40 px
        // line needs 20 px on screen, or the assert fails.
        TextView text = (TextView) (layout instanceof TextView ? layout
                : ((ViewGroup) layout).getChildAt(0));
        ShadowLooper.idleMainLooper();
        Rect shown = new Rect();
        assertTrue(text.getGlobalVisibleRect(shown) && 2 * shown.height() >= text.getHeight());
        return String.valueOf(text.getText());
    }

    @Test
    public void thePolledStatusShowsTheDiscWithItsCoverThenTheNextSource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The bar is built in code with no attributes and sized to info_bar_height, so the
        // visibility check in text runs against the bar's real height.
        InformationBar bar = new InformationBar(activity, null);
        activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.info_bar_height)));
        final List<Response> statuses = new ArrayList<Response>();
        // Every notified Response is appended in arrival order, so the list size counts the polls
        // that reported a change.
        mUnrClient.setUnrNotify(response -> statuses.add(response));
        mUnrClient.resumeDeviceStatusMonitor();
        Background.waitFor("the status", () -> statuses.size() == 1);
        Response first = statuses.get(0);
        assertTrue(first.isPolling());
        // Index 0 of the first poll is the viewing status and index 1 is the party status, and
        // both are passed to the bar.
        ViewingStatus viewing = (ViewingStatus) first.getStatusList().get(0);
        assertEquals("BD", viewing.getSource());
        assertEquals(NotifyStatus.StatusName.party, first.getStatusList().get(1).getStatusName());

        bar.setNpbInfo(viewing, first.getStatusList().get(1));
        ImageView cover = (ImageView) bar.findViewById(R.id.image_icon);
        // The cover loads in the background, and the wait ends only once it is a decoded
        // BitmapDrawable.
        Background.waitFor("the disc and its cover",
                () -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals("Harbour Lights", text(bar.findViewById(R.id.text_layout)));
        assertEquals("Eva Stone, Leo Marsh", text(bar.findViewById(R.id.sub_text_layout)));

        // Each Input key moves the player to its next source, so exactly one more response is
        // expected: two after this key, three after the next.
        mUnrClient.sendKey(mPlayer, "Input", UnrClient.Control.HIT, 1);
        Background.waitFor("the next source", () -> statuses.size() == 2);
        // No party status is passed here, only the new source's viewing status.
        bar.setNpbInfo((ViewingStatus) statuses.get(1).getStatusList().get(0), null);
        assertEquals("Stand-in Video Channel", text(bar.findViewById(R.id.bivl_text_layout)));

        mUnrClient.sendKey(mPlayer, "Input", UnrClient.Control.HIT, 1);
        Background.waitFor("the broadcast", () -> statuses.size() == 3);
        bar.setNpbInfo((ViewingStatus) statuses.get(2).getStatusList().get(0), null);
        TextView broadcast = (TextView) ((ViewGroup) bar.findViewById(R.id.rf_text_layout))
                .getChildAt(0);
        // The broadcast title is filled in after setNpbInfo returns, so the text is polled before
        // its visibility is checked.
        Background.waitFor("its title", () -> broadcast.getText().length() > 0);
        assertEquals("Evening News", text(broadcast));

        // With the monitor paused, the source still changes, but after the wait and an idle the
        // collected count must stay at three.
        mUnrClient.pauseDeviceStatusMonitor();
        mUnrClient.sendKey(mPlayer, "Input", UnrClient.Control.HIT, 1);
        // Longer than a poll: a paused monitor tells nothing more.
        LockSupport.parkNanos(1_500_000_000L);
        ShadowLooper.idleMainLooper();
        assertEquals(3, statuses.size());
    }

    @Test
    public void aDiscIsAskedForOnceThoughItsTitleDiffersAndACdMayNameNoArtist() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InformationBar bar = new InformationBar(activity, null);
        activity.setContentView(bar);
        // The device calls its disc, whose information names no artist, a CD with a title of its
        // own.
        ViewingStatus cd = ReflectionHelpers.callConstructor(ViewingStatus.class,
                ClassParameter.from(String.class, null),
                ClassParameter.from(String.class, "HARBOUR LIGHTS"),
                ClassParameter.from(String.class, "CD"), ClassParameter.from(String.class, ""));
        // The title shown is taken from the disc information the device returns, not from the
        // status's upper case "HARBOUR LIGHTS".
        bar.setNpbInfo(cd, null);
        TextView title = (TextView) ((ViewGroup) bar.findViewById(R.id.text_layout)).getChildAt(0);
        Background.waitFor("the disc", () -> title.getText().length() > 0);
        assertEquals("Harbour Lights", title.getText().toString());
        // Kept by identity: if the repeated call below sent a new request, getLastResponse would
        // return a different object.
        Response asked = mUnrClient.getLastResponse();

        bar.setNpbInfo(cd, null);
        // Longer than the stand-in takes to answer: the same status asks nothing more.
        LockSupport.parkNanos(1_000_000_000L);
        ShadowLooper.idleMainLooper();
        assertSame(asked, mUnrClient.getLastResponse());
    }

    @Test
    public void webServicesComeWithTheirIconsAndSettingStyles() {
        // The player offers two web services, the second with Integer.MAX_VALUE as its priority.
        WebServiceList services = mUnrClient.getWebServiceList();
        assertEquals(2, services.size());
        assertEquals("Stand-in Videos", services.get(0).getTitle());
        assertEquals(1500, services.get(0).getPriority());
        assertEquals(Integer.MAX_VALUE, services.get(1).getPriority());
        // The first service's icon downloads. Its setting style URL, with "style" replaced by
        // "none", makes downloadSettingStyle return null.
        assertNotNull(WebServiceDownloader.downloadIcon(services.get(0).getServiceIconList()));
        assertNull(WebServiceDownloader.downloadSettingStyle(
                services.get(0).getSettingStyleUrl().replace("style", "none")));
    }

    @Test
    public void aKeyTheDeviceRefusesShowsTheKeyToastInTheLauncher() {
        // The launcher runs on the demo while the keys below go to the registered player record.
        mUnrClient.clearCurrentDevice();
        Devices.connectDemo(mUnrClient);
        Robolectric.buildActivity(LauncherActivity.class).setup();

        // Play is accepted and NoSuchKey is refused, so exactly one toast appears, with the short
        // IRCC caution text.
        mUnrClient.sendKey(mPlayer, "Play", UnrClient.Control.HIT, 1);
        mUnrClient.sendKey(mPlayer, "NoSuchKey", UnrClient.Control.HIT, 1);
        Background.waitFor("the toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_IRCC_SHORT_STRING),
                ShadowToast.getTextOfLatestToast());
    }
}
