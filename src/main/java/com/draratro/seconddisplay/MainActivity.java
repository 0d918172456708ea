/*
 * Shows a splash for half a second, then routes once to the connect screen or the launcher and
 * stays underneath them in the task. Later requests come back through startWithClear, which clears
 * the screens above this one and delivers a new intent. onNewIntent marks that intent, and the
 * following onResume routes again at once, cancelling any splash route still pending. When
 * onResume runs after routing with no new intent, every screen above has closed, and the activity
 * finishes. The static dialogs end the app through finishAffinity.
 */
package com.draratro.seconddisplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.connect.ConnectActivity;
import com.draratro.seconddisplay.view.R;

/**
 * Entry screen of the application; it routes to the connect screen or the launcher and owns the exit dialogs.
 * It stays at the bottom of the task while the application runs, so the other screens can tell
 * from MediaRemote's main-existence flag whether they were started through it.
 */
public class MainActivity extends Activity {

    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /** The screen to open next: NEXT_CONNECT or NEXT_LAUNCHER; absent, it follows the current device. */
    private static final String EXTRA_NEXT = "next";
    private static final int NEXT_CONNECT = 1;
    private static final int NEXT_LAUNCHER = 2;
    /**
     * Delay before the first route, so the splash shows at least this long; onResume and onDestroy
     * cancel the route if it is still pending.
     */
    private static final long SPLASH_MILLIS = 500;

    private final Handler mHandler = new Handler();
    private SplashPanel mSplashPanel;
    /**
     * Set by the first route; an onResume after it with no new intent means the user came back
     * down to this screen.
     */
    private boolean mRouted;
    /**
     * Set in onNewIntent and consumed by the onResume that follows it when the activity returns to
     * the front.
     */
    private boolean mHasNewIntent;

    private final Runnable mRoute = new Runnable() {
        public void run() {
            route(getIntent());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.l(LOG_TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        ((MediaRemote) getApplication()).setMainExistence(true);
        mSplashPanel = (SplashPanel) findViewById(R.id.splash_panel);
        mSplashPanel.showProgress();
        // The first onResume does not route, because mRouted is still false and no new intent is
        // pending; this delayed post does the routing.
        mHandler.postDelayed(mRoute, SPLASH_MILLIS);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DevLog.l(LOG_TAG, "onNewIntent");
        // Replaces the stored intent, so route(getIntent()) sees the new extras, such as the
        // EXTRA_NEXT set by startWithClear.
        setIntent(intent);
        mHasNewIntent = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DevLog.l(LOG_TAG, "onResume");
        if (mHasNewIntent) {
            // Another screen asked for the connect screen or the launcher, clearing the rest.
            mHasNewIntent = false;
            // Cancels the splash route if it has not run yet, so one request cannot open two
            // screens.
            mHandler.removeCallbacks(mRoute);
            route(getIntent());
        } else if (mRouted) {
            // Back here with no screen left above: the user has left the application.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        mHandler.removeCallbacks(mRoute);
        ((MediaRemote) getApplication()).setMainExistence(false);
        super.onDestroy();
    }

    private void route(Intent intent) {
        // 0 means no EXTRA_NEXT was given, as on the first start or a share. The current device
        // then decides: none gives NEXT_CONNECT, any gives NEXT_LAUNCHER.
        int next = intent.getIntExtra(EXTRA_NEXT, 0);
        if (next == 0) {
            UnrClient unrClient = ((MediaRemote) getApplication()).getUnrClient();
            next = unrClient.getCurrentDeviceRecord() == null ? NEXT_CONNECT : NEXT_LAUNCHER;
        }
        DevLog.d(LOG_TAG, "route: " + (next == NEXT_LAUNCHER ? "launcher" : "connect"));
        // Set before the next screen starts, so the onResume that comes when that screen closes
        // finishes this activity.
        mRouted = true;
        mSplashPanel.hideProgress();
        Intent screen = new Intent(this,
                next == NEXT_LAUNCHER ? LauncherActivity.class : ConnectActivity.class);
        if (next == NEXT_LAUNCHER) {
            // A shared text or a START_FUNCTION request goes on to the launcher.
            screen.putExtras(intent);
        }
        startActivity(screen);
    }

    private static void startWithClear(Context context, int next) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP closes every screen above the running MainActivity, and SINGLE_TOP keeps that
        // instance, so it gets onNewIntent rather than a fresh onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_NEXT, next);
        context.startActivity(intent);
    }

    /**
     * Starts the application again from this screen.
     */
    public static void restartApplication(Context context) {
        DevLog.d(LOG_TAG, "restartApplication");
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so a fresh MainActivity goes through
        // onCreate and the splash; with no EXTRA_NEXT, it routes by the current device.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the connect screen, clearing the screens above it.
     */
    public static void startConnectWithClear(Context context) {
        startWithClear(context, NEXT_CONNECT);
    }

    /**
     * Opens the launcher, clearing the screens above it.
     */
    public static void startLauncherWithClear(Context context) {
        startWithClear(context, NEXT_LAUNCHER);
    }

    /**
     * Creates the dialog that asks whether to quit the application.
     */
    public static Dialog createFinishDialog(final Activity activity, final UnrClient unrClient) {
        // Cancel has no listener, so it only dismisses the dialog, and the app stays as it was.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.IDMR_TEXT_COMMON_QUIT_MESSAGE_STRING)
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unrClient.clearCurrentDevice();
                        leave(activity);
                    }
                })
                .setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING, null)
                .create();
    }

    /**
     * Creates the dialog that confirms quitting the application.
     */
    public static Dialog createConfirmFinishDialog(final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.IDMR_TEXT_MSG_STOP_MEDIAREMOTE_APP)
                .setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        leave(activity);
                    }
                })
                .create();
        // Back and outside touches cannot dismiss it, and OK is the only button, so the dialog
        // always ends in leave.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Closes every screen of the application, this one included, without going through their
     * finish(): ConnectActivity's finish() would ask again.
     */
    private static void leave(Activity activity) {
        DevLog.d(LOG_TAG, "leave the application");
        activity.finishAffinity();
    }
}
