/*
 * Runs Catch & Throw through LauncherActivity against devices that Devices.start brings up before
 * each test and Devices.stop ends after it, talking to them through the app's UnrClient. A catch
 * loads the device browser's page into the fragment's WebView, and a throw sends the WebView's
 * page to the device. Each success adds a HistoryProvider row: the assertions show type 0 for a
 * catch and 1 for a throw, and history() reads the rows back oldest first. Replies arrive from
 * background work, so the tests poll with Background.waitFor instead of only idling the looper.
 * browserPage asks the device for its current page directly, so a throw is checked from the
 * device's side too.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.ContentUrlInfo;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.webservice.WebSearchActivity;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.view.R;

import java.nio.file.Files;
import java.nio.file.Path;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Catch & Throw on the stand-in devices: catching the page of a device's browser, throwing the
 * app's page and a shared one, their errors, and the search, menu and SSL warning of the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class CatchThrowFragmentTest {

    /**
     * UUIDs of two devices among those mDevices serves; open registers the phone with one of them
     * before the launcher starts.
     */
    private static final String PLAYER = "uuid:00000000-0000-1010-8000-0000000000a1";
    private static final String TV = "uuid:00000000-0000-1010-8000-0000000000b2";
    /**
     * Extra key read by the launcher; the value "LAUNCH:CatchThrow" opens Catch & Throw, and the
     * first test shows it also starts a catch.
     */
    private static final String START_FUNCTION = "com.draratro.seconddisplay.view.START_FUNCTION";

    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    /**
     * The client the app hands out, so devices registered or connected through it are the ones the
     * launcher and the fragment use.
     */
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private DeviceStandIn mDevices;

    @Before
    public void setUp() throws Exception {
        // A fresh set of devices per test, so a device put on standby or a registration file
        // changed in one test does not carry into the next.
        mDevices = Devices.start(mApp);
    }

    @After
    public void tearDown() {
        Devices.stop(mApp, mDevices);
    }

    private String page(String device, String name) {
        // The port comes from mDevices, so URLs are rebuilt each test; for example device "player"
        // and name "news" give the path /player/web/news on that port.
        return "http://127.0.0.1:" + mDevices.getHttpPort() + "/" + device + "/web/" + name;
    }

    /** Registers the device and opens the launcher with the intent, on Catch & Throw. */
    private LauncherActivity open(String device, Intent intent) {
        // Registering before the launcher is built means it finds a device to catch from or throw
        // to as soon as it starts.
        Devices.register(mUnrClient, device);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent)
                .setup().get();
        // The fragment is attached asynchronously, so the wait ends only once
        // function_fragment_frame holds a CatchThrowFragment.
        Background.waitFor("catch & throw", () -> fragment(launcher) != null);
        return launcher;
    }

    private static CatchThrowFragment fragment(LauncherActivity launcher) {
        Object fragment = launcher.getSupportFragmentManager().findFragmentById(
                R.id.function_fragment_frame);
        // null while the frame is empty or holds another function's fragment, which is what open's
        // wait polls on.
        return fragment instanceof CatchThrowFragment ? (CatchThrowFragment) fragment : null;
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_fragment_webview);
    }

    private static Intent startCatch() {
        return new Intent().putExtra(START_FUNCTION, "LAUNCH:CatchThrow");
    }

    /** The history's rows, oldest first, as "type url title". */
    private List<String> history() {
        List<String> rows = new ArrayList<String>();
        Cursor cursor = mApp.getContentResolver().query(HistoryProvider.CONTENT_URI,
                new String[] { "type", "url", "title" }, null, null, "_id");
        while (cursor.moveToNext()) {
            rows.add(cursor.getInt(0) + " " + cursor.getString(1) + " " + cursor.getString(2));
        }
        cursor.close();
        return rows;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private ContentUrlInfo browserPage() {
        // One-element arrays let the callback write values the polling lambda can read; answered
        // separates "no reply yet" from a reply whose info is null, which the demo test relies on.
        final ContentUrlInfo[] caught = new ContentUrlInfo[1];
        final boolean[] answered = new boolean[1];
        mUnrClient.getContentUrl(new UnrClient.GetContentUrlNotify() {
            public void onGetContentUrlNotify(ContentUrlInfo info, Response response) {
                caught[0] = info;
                answered[0] = true;
            }

            // A cancel leaves answered false, so the wait does not end on it.
            public void onCancelNotify() {
            }
        });
        Background.waitFor("the device's page", () -> answered[0]);
        return caught[0];
    }

    @Test
    public void theStartExtraCatchesThePlayersPageWithItsFaviconIntoTheHistory() {
        LauncherActivity launcher = open(PLAYER, startCatch());
        String news = page("player", "news");
        // The catch has finished once the WebView reports the player's news page.
        Background.waitFor("the caught page", () -> news.equals(webView(launcher).getUrl()));
        // One row of type 0 whose title is the page's own title, not its URL.
        assertEquals(List.of("0 " + news + " Stand-in News"), history());
        Cursor cursor = mApp.getContentResolver().query(HistoryProvider.CONTENT_URI,
                HistoryProvider.TABLE_PROJECTION, null, null, null);
        cursor.moveToFirst();
        // Column 3 of TABLE_PROJECTION must be non-null: the caught page's favicon bytes were
        // stored with the history row.
        assertNotNull(cursor.getBlob(3));
        cursor.close();
        // The catch animation's title view shows the same page title.
        TextView title = (TextView) launcher.findViewById(R.id.KaiwaAnimationCatchTitleTextView);
        assertEquals("Stand-in News", title.getText().toString());
    }

    @Test
    public void aThrownPageIsWhatTheTvsBrowserShowsAndWhatTheNextCatchBringsBack() {
        LauncherActivity launcher = open(TV, startCatch());
        // The TV's browser shows nothing yet.
        Background.waitFor("the refused catch", () -> toast() != null);
        // With the TV's browser empty, the opening catch ends in the caution toast and leaves the
        // history empty.
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_CATCH_BROWSER_STRING), toast());
        assertEquals(List.of(), history());
        // Nothing to throw yet: the app's page is empty.
        launcher.findViewById(R.id.catchthrow_controlbar_btn_throw).performClick();
        // Clicking throw with nothing loaded shows the throw caution and sends nothing.
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_THROW_STRING), toast());

        String sports = page("tv", "sports");
        webView(launcher).loadUrl(sports);
        launcher.findViewById(R.id.catchthrow_controlbar_btn_throw).performClick();
        // The history gains its first row only when the throw completes, so waiting on its size
        // waits for the throw.
        Background.waitFor("the throw", () -> history().size() == 1);
        assertEquals("1 " + sports + " " + sports, history().get(0));
        // The device itself now reports the thrown URL as its browser's page.
        assertEquals(sports, browserPage().getUrl());

        // Loading another page first shows that the catch replaces the WebView's page with the one
        // on the device.
        webView(launcher).loadUrl(page("tv", "weather"));
        launcher.findViewById(R.id.catchthrow_controlbar_btn_catch).performClick();
        Background.waitFor("the catch", () -> sports.equals(webView(launcher).getUrl()));
        // The catch is appended after the throw row, as row 1.
        assertEquals("0 " + sports + " " + sports, history().get(1));
    }

    @Test
    public void aPageSharedFromAnotherAppIsLoadedAndThrown() {
        String weather = page("player", "weather");
        // EXTRA_TEXT and EXTRA_SUBJECT are what a share from another app carries; the page is
        // loaded and thrown at once without a catch being started.
        LauncherActivity launcher = open(PLAYER, new Intent().putExtra(Intent.EXTRA_TEXT, weather)
                .putExtra(Intent.EXTRA_SUBJECT, "Weather"));
        Background.waitFor("the throw", () -> history().size() == 1);
        assertEquals(weather, webView(launcher).getUrl());
        // The history title is the share's subject, not the URL.
        assertEquals("1 " + weather + " Weather", history().get(0));
        // The device receives the subject as the page title too.
        assertEquals("Weather", browserPage().getTitle());
    }

    @Test
    public void aCatchWithoutWifiAndAThrowToASleepingPlayerShowTheirErrors() {
        LauncherActivity launcher = open(PLAYER, startCatch());
        // Waiting for the start catch first keeps its history row from being counted against the
        // failures that follow.
        Background.waitFor("the catch", () -> history().size() == 1);
        Devices.setWifi(mApp, false);
        launcher.findViewById(R.id.catchthrow_controlbar_btn_catch).performClick();
        // The error only shows after background work, so the toast is polled until it matches.
        Background.waitFor("the Wi-Fi error", () -> mApp.getString(
                R.string.IDMR_TEXT_CAUTION_WIFI_STRING).equals(toast()));

        Devices.setWifi(mApp, true);
        // The player stops answering, so the throw below can only fail by timing out.
        mDevices.standBy("player");
        launcher.findViewById(R.id.catchthrow_controlbar_btn_throw).performClick();
        // The phone gives up on the sleeping player after its 5 s timeout.
        LockSupport.parkNanos(3_000_000_000L);
        Background.waitFor("the unanswered throw", () -> mApp.getString(
                R.string.IDMR_TEXT_CAUTION_THROW_STRING).equals(toast()));
        // Still only the first catch's row: neither the failed catch nor the failed throw adds
        // history.
        assertEquals(1, history().size());
    }

    @Test
    public void aCatchThePlayerRefusesAsksToConnectAgainAndForgetsThePlayer() throws Exception {
        // mDevices keeps its registrations in this file, so writing it empty afterwards drops this
        // phone.
        Path registrations = Files.createTempFile("registrations", ".txt");
        mDevices.keepRegistrations(registrations);
        LauncherActivity launcher = open(PLAYER, startCatch());
        Background.waitFor("the catch", () -> history().size() == 1);
        // The player's user revokes this phone.
        Files.write(registrations, List.of());
        launcher.findViewById(R.id.catchthrow_controlbar_btn_catch).performClick();
        Background.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refusal shows the access caution as a dialog, not a toast.
        assertEquals(mApp.getString(R.string.IDMR_TEXT_CAUTION_ACCESS_STRING),
                shadowOf(dialog).getMessage().toString());
        // Confirming deletes the player's record and clears the current device, then starts
        // another activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(mUnrClient.getDeviceRecord(PLAYER));
        assertNull(mUnrClient.getCurrentDeviceRecord());
        assertNotNull(shadowOf(launcher).getNextStartedActivity());
        // The refused catch adds no history row.
        assertEquals(1, history().size());
    }

    @Test
    public void theDemoDevicesBrowserShowsThePageLastThrownToIt() {
        Devices.connectDemo(mUnrClient);
        final Response.ResultCode[] codes = new Response.ResultCode[1];
        // A null info shows the demo device's browser starts with no page.
        assertNull(browserPage());
        ContentUrlInfo page = new ContentUrlInfo();
        page.setUrl("file:///android_asset/demo.html");
        page.setTitle("Demo");
        mUnrClient.sendContentUrl(page, new UnrClient.SendContentUrlNotify() {
            public void onSendContentUrlNotify(boolean isSuccess, Response response) {
                // The callback records the result code; any code ends the wait below, and the
                // assertion then requires OK.
                codes[0] = response.getErrorCode();
            }

            public void onCancelNotify() {
            }
        });
        // codes[0] stays null until the callback has run, so null means still waiting.
        Background.waitFor("the throw", () -> codes[0] != null);
        assertEquals(Response.ResultCode.OK, codes[0]);
        assertEquals("Demo", browserPage().getTitle());
    }

    @Test
    public void searchOpensATypedAddressAndSearchesKeywords() {
        LauncherActivity launcher = open(PLAYER, startCatch());
        String news = page("player", "news");
        Background.waitFor("the caught page", () -> news.equals(webView(launcher).getUrl()));
        launcher.findViewById(R.id.catchthrow_controlbar_btn_search).performClick();
        // Search is started for a result, with the current page as EXTRA_TEXT so the omnibox
        // starts with it.
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(news, started.getStringExtra(Intent.EXTRA_TEXT));

        // Robolectric does not run started activities, so WebSearchActivity is built from the same
        // intent and its result is handed back through receiveResult.
        Activity search = Robolectric.buildActivity(WebSearchActivity.class, started).setup().get();
        TextView omnibox = (TextView) search.findViewById(R.id.web_search_omnibox);
        assertEquals(news, omnibox.getText().toString());
        // A bare host name is treated as an address and opened with a scheme and a trailing slash
        // added.
        omnibox.setText("example.com");
        omnibox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        assertTrue(search.isFinishing());
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK,
                shadowOf(search).getResultIntent());
        assertEquals("http://example.com/", webView(launcher).getUrl());

        search = Robolectric.buildActivity(WebSearchActivity.class, started).setup().get();
        omnibox = (TextView) search.findViewById(R.id.web_search_omnibox);
        // Text with spaces is treated as keywords and turned into a search URL with the spaces
        // encoded as "+".
        omnibox.setText("cats and dogs");
        omnibox.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK,
                shadowOf(search).getResultIntent());
        assertEquals("http://www.google.com/search?q=cats+and+dogs", webView(launcher).getUrl());
    }

    @Test
    public void theMenuOpensBookmarksTheBrowserAndSharingForAWebPageOnly() {
        LauncherActivity launcher = open(PLAYER, startCatch());
        String news = page("player", "news");
        Background.waitFor("the caught page", () -> news.equals(webView(launcher).getUrl()));
        CatchThrowFragment fragment = fragment(launcher);

        // Bookmarks open for a result, carrying the current page's url and a thumbnail for
        // CombinedBookmarkHistoryActivity's header.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_options_bookmarks));
        Intent bookmarks = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(CombinedBookmarkHistoryActivity.class.getName(),
                bookmarks.getComponent().getClassName());
        assertEquals(news, bookmarks.getStringExtra("url"));
        assertNotNull(bookmarks.getParcelableExtra("thumbnail"));

        // The external browser is opened with ACTION_VIEW on the current page.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_options_open_browser));
        Intent browser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(news, browser.getDataString());

        // Sharing is wrapped in a chooser; the page's URL is in the inner intent's EXTRA_TEXT.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_options_share_page));
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(news, share.getStringExtra(Intent.EXTRA_TEXT));

        // A fresh menu from catchthrow_options, prepared after loading about:blank: the
        // open-browser and share items are disabled for a page that is not a web page, while
        // bookmarks stay enabled.
        RoboMenu menu = new RoboMenu(launcher);
        launcher.getMenuInflater().inflate(R.menu.catchthrow_options, menu);
        webView(launcher).loadUrl("about:blank");
        fragment.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_options_open_browser).isEnabled());
        assertFalse(menu.findItem(R.id.menu_options_share_page).isEnabled());
        assertTrue(menu.findItem(R.id.menu_options_bookmarks).isEnabled());
    }

    @Test
    public void thePageRemembersNoPasswords() {
        LauncherActivity launcher = open(PLAYER, startCatch());
        // The settings of the page's WebView must have password saving turned off.
        assertFalse(webView(launcher).getSettings().getSavePassword());
    }

    @Test
    public void aWarningShowingWhenTheLauncherIsRecreatedGoesWithItsPage() {
        Devices.register(mUnrClient, PLAYER);
        // The controller is kept, unlike in open, because the test needs it to recreate the
        // launcher.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(
                LauncherActivity.class, startCatch()).setup();
        Background.waitFor("catch & throw", () -> fragment(controller.get()) != null);
        // An untrusted-certificate error with a null handler; the warning is only shown here,
        // never answered.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=stand-in",
                "CN=nobody", "2020-01-01", "2021-01-01"), "https://127.0.0.1/");
        new CatchThrowWebViewSetter(controller.get(), null, null, null).createWebViewClient()
                .onReceivedSslError(webView(controller.get()), null, error);
        Background.waitFor("the warning", () -> ShadowDialog.getLatestDialog() != null);
        // Recreating the launcher must leave the old activity's warning no longer showing.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBadCertificateAsksFirstAndContinuesOnlyWhenTold() {
        LauncherActivity launcher = open(PLAYER, startCatch());
        final List<String> answers = new ArrayList<String>();
        // The handler only records its calls, so the test sees whether and when the page is
        // allowed to continue.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() {
                answers.add("proceed");
            }

            public void cancel() {
                answers.add("cancel");
            }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=stand-in",
                "CN=nobody", "2020-01-01", "2021-01-01"), "https://127.0.0.1/");
        // A second error on the same certificate, so the warning lists two rows.
        error.addError(SslError.SSL_EXPIRED);
        WebView view = webView(launcher);
        new CatchThrowWebViewSetter(launcher, null, null, null).createWebViewClient()
                .onReceivedSslError(view, handler, error);
        Background.waitFor("the warning", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        LinearLayout rows = (LinearLayout) warning.findViewById(R.id.placeholder);
        // One text row per error, in the order the errors were added.
        assertEquals(2, rows.getChildCount());
        assertEquals(mApp.getString(R.string.ssl_untrusted),
                ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(mApp.getString(R.string.ssl_expired),
                ((TextView) rows.getChildAt(1)).getText().toString());

        // The neutral button opens the certificate's details, whose to_common field shows the CN
        // value.
        warning.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog certificate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("stand-in", ((TextView) certificate.findViewById(R.id.to_common)).getText()
                .toString());
        // Closing the details returns to the warning without answering the handler.
        certificate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), answers);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Only the warning's positive button calls proceed, exactly once.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("proceed"), answers);
    }
}
