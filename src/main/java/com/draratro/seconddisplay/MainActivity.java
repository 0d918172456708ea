package com.draratro.seconddisplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.draratro.seconddisplay.common.unr.UnrClient;

/**
 * Entry screen of the application; it routes to the connect screen or the launcher and owns the exit dialogs.
 */
public class MainActivity extends Activity {

    /**
     * Starts the application again from this screen.
     */
    public static void restartApplication(Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Opens the connect screen, clearing the screens above it.
     */
    public static void startConnectWithClear(Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Opens the launcher, clearing the screens above it.
     */
    public static void startLauncherWithClear(Context context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates the dialog that asks whether to quit the application.
     */
    public static Dialog createFinishDialog(Activity activity, UnrClient unrClient) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates the dialog that confirms quitting the application.
     */
    public static Dialog createConfirmFinishDialog(Activity activity) {
        throw new UnsupportedOperationException();
    }
}
