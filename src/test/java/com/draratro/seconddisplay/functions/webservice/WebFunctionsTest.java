/*
 * Opens the launcher's web functions against the devices started by Devices.start and checks what
 * each page asks of its WebView: the URL loaded, the user agent and settings, and the control
 * bar's buttons. Every expected URL is built by base from the device host's HTTP port and a device
 * path, so no test depends on the port. launch keeps the activity controller so that tearDown can
 * pause, stop and destroy the launcher before the devices stop. open taps a function and waits for
 * its PlaneWebFragment to resume. Back and Next move only through history entries the test pushes
 * into the WebView shadow.
 */
package com.draratro.seconddisplay.functions.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.ExternalServiceDialogFragment;
import com.draratro.seconddisplay.functions.FunctionListFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
 * The web functions of the launcher on the stand-in devices: a device's web service with its
 * user agent and setting style, the browse page with the cross-service search, the manual, and
 * the Internet TV's zapping page. Robolectric's WebView loads no page: the tests check the URLs
 * it is asked to load and what the control bar asks of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class WebFunctionsTest {

    /**
     * Ids for Devices.register. The player serves the web service, browse and manual pages under
     * /player, and the Internet TV serves the zapping page under /itv.
     */
    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    private static final String INTERNET_TV = "uuid:00000000-0000-1010-8000-0000000000e5";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;
    /**
     * Kept so that tearDown can close the launcher; it stays null in a test that never launches.
     */
    private ActivityController<LauncherActivity> mLauncher;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
    }

    @After
    public void tearDown() {
        if (mLauncher != null) {
            mLauncher.pause().stop().destroy();
        }
        Devices.stop(mApp, mDevices);
    }

    private String base(String device) {
        return "http://127.0.0.1:" + mDevices.getHttpPort() + "/" + device;
    }

    /** The launcher on the current device, once its web services are in its function list. */
    private LauncherActivity launch(Intent intent) {
        mLauncher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        LauncherActivity launcher = mLauncher.get();
        // Done once the progress view is gone and some fragment is current, which means the
        // function list has loaded.
        Background.waitFor("the functions", () -> launcher.findViewById(android.R.id.progress)
                .getVisibility() == View.GONE && launcher.getCurrentFragment() != null);
        return launcher;
    }

    /** Taps the function's row in the launcher's list and returns the page that opens. */
    private static <T extends PlaneWebFragment> T open(LauncherActivity launcher, String title) {
        Devices.openFunction(launcher, title);
        // Waits until a PlaneWebFragment is both current and resumed, so no check runs on a page
        // that is still being attached.
        Background.waitFor(title, () -> launcher.getCurrentFragment() instanceof PlaneWebFragment
                && ((PlaneWebFragment) launcher.getCurrentFragment()).isResumed());
        // The cast can't be checked at run time; if T is wrong, the caller's assignment throws
        // ClassCastException.
        @SuppressWarnings("unchecked")
        T page = (T) launcher.getCurrentFragment();
        return page;
    }

    private static String loaded(PlaneWebFragment page) {
        // The last URL passed to loadUrl, not the history's current entry. Moves through the
        // history are read with getUrl instead.
        return shadowOf(page.mWebView).getLastLoadedUrl();
    }

    /** The texts of the control bar's buttons that show. */
    private static List<String> buttons(PlaneWebFragment page) {
        // The buttons sit in the bar's first child. Hidden buttons are skipped, so the list
        // matches what a user sees.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.web_controlbar))
                .getChildAt(0);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((Button) row.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private static void tap(PlaneWebFragment page, String text) {
        ViewGroup row = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.web_controlbar))
                .getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Clicks every button with this text, whether it shows or not.
            if (text.equals(((Button) row.getChildAt(i)).getText().toString())) {
                row.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void aWebServiceOpensWithItsUserAgentAndTheButtonsAndLinksOfItsStyle() {
        Devices.register(mUnrClient, PLAYER);
        PlaneWebFragment page = open(launch(new Intent()), "Stand-in Videos");
        assertEquals(base("player") + "/web/videos", loaded(page));
        assertEquals("StandInBrowser/1.0", page.mWebView.getSettings().getUserAgentString());
        // The style names no Cancel, and two links.
        assertEquals(List.of("Back", "Next", "Reload", "Top", "Popular"), buttons(page));

        // A style link loads its URL directly.
        tap(page, "Popular");
        assertEquals(base("player") + "/web/popular", loaded(page));
        // The pages the user went through, as a device's WebView keeps them.
        shadowOf(page.mWebView).pushEntryToHistory(base("player") + "/web/videos");
        shadowOf(page.mWebView).pushEntryToHistory(base("player") + "/web/popular");
        tap(page, "Back");
        assertEquals(base("player") + "/web/videos", page.mWebView.getUrl());
        tap(page, "Next");
        assertEquals(base("player") + "/web/popular", page.mWebView.getUrl());
        tap(page, "Reload");
        // Reload calls reload exactly once and loads no new URL.
        assertEquals(1, shadowOf(page.mWebView).getReloadInvocations());
        tap(page, "Top");
        // Top loads the service's first page again, so the last loaded URL returns to videos.
        assertEquals(base("player") + "/web/videos", loaded(page));
    }

    @Test
    public void theBrowsePageShowsTheDevicesPageAndTheCrossSearchOfTheServicesDialog() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch(new Intent());
        BivWebFragment biv = open(launcher, "Contents list");
        assertEquals(base("player") + "/biv/apps", loaded(biv));
        // No style: the bar's own buttons, no links.
        assertEquals(List.of("Back", "Next", "Reload", "Cancel"), buttons(biv));

        // From another function, the search opens the browse page on its results.
        launcher.showFunctionList(false);
        Background.waitFor("the list", () -> launcher.getCurrentFragment()
                instanceof FunctionListFragment);
        searchAcrossServices(launcher, "Eva Stone & Co");
        Background.waitFor("the browse page", () -> launcher.getCurrentFragment() == biv
                && biv.isResumed());
        // The keyword is form-encoded: spaces become + and & becomes %26.
        assertEquals(base("player") + "/biv/search?keyword=Eva+Stone+%26+Co", loaded(biv));

        // While it shows, a search loads at once.
        searchAcrossServices(launcher, "Leo Marsh");
        // No wait is needed: while the page shows, its URL has already changed by the time the
        // dialog has closed.
        assertEquals(base("player") + "/biv/search?keyword=Leo+Marsh", loaded(biv));

        // Back goes to the page before, then to the functions.
        shadowOf(biv.mWebView).pushEntryToHistory(base("player") + "/biv/apps");
        shadowOf(biv.mWebView).pushEntryToHistory(base("player") + "/biv/search?keyword=Leo+Marsh");
        // The first Back moves within the page's history and keeps the page current. With only the
        // apps entry left, the second Back returns to the function list.
        launcher.onBackPressed();
        assertEquals(base("player") + "/biv/apps", biv.mWebView.getUrl());
        assertSame(biv, launcher.getCurrentFragment());
        launcher.onBackPressed();
        Background.waitFor("the functions", () -> launcher.getCurrentFragment()
                instanceof FunctionListFragment);
    }

    /** The external-service dialog of a name, as disc info opens it, and its cross search. */
    private static void searchAcrossServices(LauncherActivity launcher, String keyword) {
        ExternalServiceDialogFragment.show(launcher.getSupportFragmentManager(), keyword, true,
                false);
        Background.waitFor("the services dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog services = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = services.getListView();
        // Clicks every row titled Cross-service search, then waits for the dialog to close so that
        // the caller sees the new page.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Cross-service search".equals(rows.getAdapter().getItem(i).toString())) {
                shadowOf(services).clickOnItem(i);
            }
        }
        Background.waitFor("the dialog to close", () -> !services.isShowing());
    }

    @Test
    public void theWebServiceListAskedForBeforeItsContainerIsBuiltShowsWhenItOpens() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch(new Intent());
        // A fresh container, asked for its web service list before any transaction adds it. The
        // request must be held until the container builds its view.
        WebServicesContainerFragment container = new WebServicesContainerFragment();
        container.setWebServiceListToContainer();
        launcher.getSupportFragmentManager().beginTransaction()
                .add(R.id.function_fragment_frame, container).commit();
        Background.waitFor("the container", container::isResumed);
        // The held request made the list the current child, showing the player's single web
        // service.
        assertTrue(container.getCurrentFragment() instanceof WebServiceListFragment);
        assertEquals(1, ((ListView) container.getView().findViewById(R.id.web_service_list))
                .getCount());
    }

    @Test
    public void theManualShowsTheDevicesManualAndChosenAgainGoesBackToItsFirstPage() {
        Devices.register(mUnrClient, PLAYER);
        LauncherActivity launcher = launch(new Intent());
        PlaneWebFragment manual = open(launcher, "Manual");
        assertEquals(base("player") + "/web/manual", loaded(manual));
        // A link of the manual, then the function again.
        manual.mWebView.loadUrl(base("player") + "/web/news");
        launcher.selectFunction("service:sony.com:mediaremote:imanual");
        assertEquals(base("player") + "/web/manual", loaded(manual));
    }

    @Test
    public void trackIdOpensTheZappingPageWhichHandsExternalLinksOnAndShowsItsErrorPage()
            throws Exception {
        Devices.register(mUnrClient, INTERNET_TV);
        // With the START_FUNCTION extra set to LAUNCH:TrackId, the launcher opens the zapping
        // function directly instead of the function list.
        LauncherActivity launcher = launch(new Intent().putExtra(
                "com.draratro.seconddisplay.view.START_FUNCTION", "LAUNCH:TrackId"));
        // The current fragment is read at once, because the launcher creates it during setup; only
        // its resume is waited for.
        PlaneWebFragment zapping = (PlaneWebFragment) launcher.getCurrentFragment();
        Background.waitFor("the zapping page", zapping::isResumed);
        assertEquals("service:sony.com:btv:zapping", zapping.getFunctionId());
        WebView web = zapping.mWebView;
        assertEquals(base("itv") + "/web/zapping", loaded(zapping));
        assertEquals("StandInZapping/1.0", web.getSettings().getUserAgentString());
        assertFalse(web.getSettings().getBuiltInZoomControls());
        // The page is given a JavaScript interface named AndroidWebView.
        assertNotNull(shadowOf(web).getJavascriptInterface("AndroidWebView"));

        // An external link goes to another app; the page stays.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The external: prefix is removed and the rest is opened with ACTION_VIEW. The true result
        // means the WebView itself doesn't load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "external:" + base("itv") + "/web/news"));
        Intent viewed = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals(base("itv") + "/web/news", viewed.getDataString());
        assertEquals(base("itv") + "/web/zapping", loaded(zapping));

        // A page that can't be had gives the app's error page, which can try it again.
        String gone = base("itv") + "/web/gone?channel=5";
        // A connection error makes the client load the bundled error page, with the failed URL
        // encoded as its url parameter.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", gone);
        assertEquals("file:///android_asset/btv_zapping/error.html?url="
                + URLEncoder.encode(gone, StandardCharsets.UTF_8), loaded(zapping));
        // Opening the asset proves the error page ships with the app; if the file were absent,
        // open would throw an IOException and fail the test.
        launcher.getAssets().open("btv_zapping/error.html").close();
    }
}
