/*
 * Drives sharing end to end under Robolectric. Each test starts the device hosts, a SocialStandIn
 * and an NtpStandIn, and points SNClient and NtpClient at them through system properties before
 * any launcher is built, so the app's requests reach those local servers. The tests move through
 * the related-action dialog with RelatedActionTest's helpers and poll for background results with
 * Background.waitFor. They then check the sharing activity started for a result, the stored
 * preferences and the posts the social server received. setUp and tearDown pair every start with a
 * stop, so no test inherits another's servers or devices.
 */
package com.draratro.seconddisplay.functions.socialsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draratro.seconddisplay.Background;
import com.draratro.seconddisplay.Devices;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.ntp.NtpClient;
import com.draratro.seconddisplay.common.social.SNClient;
import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.common.unr.PreferencesStorage;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.RelatedActionDialogFragment.RelatedAction;
import com.draratro.seconddisplay.functions.RelatedActionTest;
import com.draratro.seconddisplay.functions.settings.SocialInfoClearActivity;
import com.draratro.seconddisplay.functions.settings.SocialPimActivity;
import com.draratro.seconddisplay.host.ShadowProcessMemoryInfo;
import com.draratro.seconddisplay.standin.DeviceStandIn;
import com.draratro.seconddisplay.standin.NtpStandIn;
import com.draratro.seconddisplay.standin.SocialStandIn;
import com.draratro.seconddisplay.view.R;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing from the related-action dialog: the time, the social config and its privacy policy,
 * the services, the post and its result, the SSL and network errors; the settings' privacy
 * policy and clearing; the NTP client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemoryInfo.class)
public class SocialSharingTest {

    /**
     * The service rows, in the order the dialog must list them. waitForServices compares the whole
     * list, so a missing, extra or reordered row keeps it waiting until it times out.
     */
    private static final List<String> SERVICES = List.of("Chirp", "Circle", "Offline Board");

    /**
     * These field initializers run for each test instance before setUp. The preferences are the
     * storage the app itself reads, so a test can set or check the token and the policy agreement
     * directly.
     */
    private final MediaRemote mApp = (MediaRemote) RuntimeEnvironment.getApplication();
    private final UnrClient mUnrClient = mApp.getUnrClient();
    private final PreferencesStorage mPreferences = mUnrClient.getPreferencesStorage();
    private DeviceStandIn mDevices;
    private SocialStandIn mSocial;
    private NtpStandIn mNtp;

    @Before
    public void setUp() throws Exception {
        mDevices = Devices.start(mApp);
        mSocial = new SocialStandIn(0);
        mNtp = new NtpStandIn(0);
        // The properties are set before any launch so the clients reach these servers. A test that
        // needs another address overwrites the property after setUp, as the certificate and time
        // tests do.
        System.setProperty(SNClient.SOCIAL_ADDRESS_PROPERTY, mSocial.getAddress());
        System.setProperty(NtpClient.NTP_ADDRESS_PROPERTY, mNtp.getAddress());
    }

    @After
    public void tearDown() {
        // Runs whether the test passed or failed, so the devices and both servers are always
        // stopped.
        Devices.stop(mApp, mDevices);
        mSocial.stop();
        mNtp.stop();
    }

    private LauncherActivity launch() {
        // Registers the same player device before every launch, so each test starts from identical
        // related actions.
        Devices.register(mUnrClient, "uuid:00000000-0000-1010-8000-0000000000a1");
        return RelatedActionTest.launch();
    }

    /** Opens the actions and taps Share. */
    private static void share(LauncherActivity launcher) {
        RelatedActionTest.openActions(launcher);
        RelatedActionTest.tap(launcher, "Share");
    }

    private static void waitForServices(LauncherActivity launcher) {
        // The list is checked for null first because the actions list may not exist yet when
        // polling starts.
        Background.waitFor("the services", () -> RelatedActionTest.list(launcher) != null
                && SERVICES.equals(RelatedActionTest.rows(RelatedActionTest.list(launcher))));
    }

    /** The latest dialog, once one with that title shows. */
    private static AlertDialog waitForDialog(String title) {
        // All three conditions are rechecked on each poll: the latest dialog must be an
        // AlertDialog, still showing, and titled exactly this. A dismissed dialog, or an earlier
        // one now hidden by another, never matches.
        Background.waitFor(title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && title.equals(String.valueOf(
                        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts the sharing screen as the launcher was asked to. */
    private static SocialSharingActivity started(Activity launcher, int requestCode) {
        // Fails if the request code differs, so a caller proves both which screen opened and how
        // its result comes back to the launcher.
        ShadowActivity.IntentForResult started = shadowOf(launcher)
                .getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Builds the screen from the very intent the launcher sent and runs it through setup to
        // resumed, as the system would have started it.
        return Robolectric.buildActivity(SocialSharingActivity.class, started.intent).setup()
                .get();
    }

    private static String message(Activity sharing) {
        // The message view may appear only after a background step, so its presence is polled
        // before its text is read.
        Background.waitFor("the message", () -> sharing.findViewById(R.id.message_text) != null);
        return ((TextView) sharing.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void aShareAcceptsThePolicyOncePostsAndTheServicesHoldTillTheConfigExpires() {
        LauncherActivity launcher = launch();
        share(launcher);
        // The policy dialog shows because the preferences hold no agreement yet.
        AlertDialog policy = waitForDialog("Privacy policy");
        WebView page = (WebView) policy.findViewById(R.id.related_action_dialog_pim_webview);
        // The page URL carries the policy version and the locale; version 1 holds until the test
        // calls setPimVersion further down.
        assertEquals(mSocial.getAddress() + "/pim?version=1&locale=en_US",
                shadowOf(page).getLastLoadedUrl());
        Button accept = policy.getButton(DialogInterface.BUTTON_POSITIVE);
        // Accept stays disabled until the page reports it has finished. Robolectric's WebView
        // loads nothing, so the test calls onPageFinished on the dialog's own client.
        assertFalse(accept.isEnabled());
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        assertTrue(accept.isEnabled());
        accept.performClick();
        waitForServices(launcher);
        assertTrue(mPreferences.isAgreedToPIM());
        // Tapping a service starts the sharing screen for a result with request code 11, which
        // started checks.
        RelatedActionTest.tap(launcher, "Chirp");

        SocialSharingActivity sharing = started(launcher, 11);
        assertEquals("126", ((TextView) sharing.findViewById(R.id.char_count_text)).getText()
                .toString());
        sharing.findViewById(R.id.share_btn).performClick();
        assertEquals("Shared.", message(sharing));
        // The server holds exactly one post, the service id with the title, so one tap of Share
        // posts once.
        assertEquals(List.of("chirp: Harbour Lights"), mSocial.getPosts());

        // A new policy waits for the config to expire: the stored services show at once.
        mSocial.setPimVersion("2");
        share(launcher);
        waitForServices(launcher);
        // Passes only if the latest dialog is still the first policy dialog or is no AlertDialog,
        // so the new policy version brought no new policy prompt.
        assertFalse(ShadowDialog.getLatestDialog() != policy
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void anUntrustedCertificateSaysSoInTheActionsAndThePolicyScreen() {
        // Overwrites the setUp address before launch, so the app's first request meets a
        // certificate it can't verify.
        System.setProperty(SNClient.SOCIAL_ADDRESS_PROPERTY, mSocial.getUntrustedAddress());
        LauncherActivity launcher = launch();
        share(launcher);
        waitForDialog(mApp.getString(R.string.IDMR_TEXT_CAUTION_SSL_SERVER_STRING))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the SSL caution leaves the actions as they were: Share never becomes the
        // service list, and no agreement is stored.
        assertEquals(List.of("Search related content", "Share", "Party", "Disc details"),
                RelatedActionTest.rows(RelatedActionTest.list(launcher)));
        assertFalse(mPreferences.isAgreedToPIM());

        // The settings' policy screen meets the same caution and finishes once it is confirmed.
        Activity policy = Robolectric.buildActivity(SocialPimActivity.class).setup().get();
        waitForDialog(mApp.getString(R.string.IDMR_TEXT_CAUTION_SSL_SERVER_STRING))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.waitFor("the screen to close", policy::isFinishing);
    }

    @Test
    public void aNetworkErrorReopensTheScreenToSaySoAndAnExpiredTokenAsksToRetry() {
        LauncherActivity launcher = launch();
        mPreferences.setSssApiUrl(mSocial.getAddress() + "/sss");
        // Calls the launcher's action handler directly with a service item, skipping the dialogs.
        // With this item, the share ends in a network error.
        launcher.onActionSelect(RelatedAction.SHARE, "Harbour Lights", null,
                new SNItem("offline", "Offline Board", 0));
        SocialSharingActivity sharing = started(launcher, 11);
        sharing.findViewById(R.id.share_btn).performClick();
        // On a network error the screen doesn't show the message itself; it finishes with a result
        // that carries hasNetworkError.
        Background.waitFor("the screen to close", sharing::isFinishing);
        Intent result = shadowOf(sharing).getResultIntent();
        assertTrue(result.getBooleanExtra("hasNetworkError", false));
        // Feeds that result back to the launcher. The launcher then starts the screen with a plain
        // startActivity, which the shadow records with request code -1, carrying the service label
        // for the error message.
        shadowOf(launcher).receiveResult(sharing.getIntent(),
                shadowOf(sharing).getResultCode(), result);
        SocialSharingActivity error = started(launcher, -1);
        assertEquals("Offline Board", error.getIntent().getStringExtra("label"));
        assertEquals("Network error.", message(error));

        // A token the server doesn't accept: further down, the share fails, the stored token is
        // cleared and nothing is posted.
        mPreferences.setToken("token-from-elsewhere");
        launcher.onActionSelect(RelatedAction.SHARE, "Harbour Lights", null,
                new SNItem("chirp", "Chirp", 140));
        SocialSharingActivity expired = started(launcher, 11);
        // A text longer than the service takes is refused before it is sent.
        ((EditText) expired.findViewById(R.id.edit_text)).setText("x".repeat(141));
        expired.findViewById(R.id.share_btn).performClick();
        assertEquals("The text is too long.", ShadowToast.getTextOfLatestToast());
        ((EditText) expired.findViewById(R.id.edit_text)).setText("Harbour Lights");
        expired.findViewById(R.id.share_btn).performClick();
        assertEquals("Could not share. Please try again.", message(expired));
        assertNull(mPreferences.getToken());
        assertTrue(mSocial.getPosts().isEmpty());
    }

    @Test
    public void theSettingsShowThePolicyPageAndClearTheSocialInformation() {
        Activity policy = Robolectric.buildActivity(SocialPimActivity.class).setup().get();
        WebView page = (WebView) policy.findViewById(R.id.social_pim_webview);
        // The page's URL is set asynchronously, so it is polled before it is compared.
        Background.waitFor("the policy", () -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(mSocial.getAddress() + "/pim?version=1&locale=en_US",
                shadowOf(page).getLastLoadedUrl());

        mPreferences.setToken("token-1");
        mPreferences.setAgreedToPIM(true);
        // Clearing drops both the token and the agreement and finishes the screen in the click
        // itself, with no wait.
        Activity clear = Robolectric.buildActivity(SocialInfoClearActivity.class).setup().get();
        clear.findViewById(R.id.social_info_clear_button).performClick();
        assertTrue(clear.isFinishing());
        assertNull(mPreferences.getToken());
        assertFalse(mPreferences.isAgreedToPIM());
    }

    @Test
    public void theTimeComesFromTheServerAndCancellingTheShareWaitStopsIt() {
        // An array so that the anonymous callback can write to it. -1 means no answer yet, because
        // a received time is never negative.
        long[] time = {-1};
        new NtpClient(false).getNtpTime(new NtpClient.GetNtpTimeNotify() {
            public void onGetTimeNotify(long t) {
                time[0] = t;
            }

            public void onCancelNotify() {
            }
        });
        Background.waitFor("the time", () -> time[0] >= 0);
        // The server's time must lie within two seconds of the local clock.
        assertTrue(Math.abs(time[0] - System.currentTimeMillis()) < 2000);

        // A server that doesn't answer: the share waits, and the user cancels the wait.
        System.setProperty(NtpClient.NTP_ADDRESS_PROPERTY, "127.0.0.1:9");
        LauncherActivity launcher = launch();
        share(launcher);
        // Right after Share, the latest dialog is the wait shown while the time is requested.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        wait.cancel();
        // Past the client's timeout and a config request's time: nothing comes of the request.
        for (int i = 0; i < 45; i++) {
            // 45 rounds of 100 ms give 4.5 s of wall time. The main looper runs after each round,
            // so any late callback would be delivered and would show in the list below.
            LockSupport.parkNanos(100_000_000L);
            ShadowLooper.idleMainLooper();
        }
        // The actions list is unchanged, so the cancelled wait opened neither the policy dialog
        // nor the services.
        assertEquals(List.of("Search related content", "Share", "Party", "Disc details"),
                RelatedActionTest.rows(RelatedActionTest.list(launcher)));
    }
}
