/*
 * Fixes the network audio remote app's package and checks whether the phone can launch it.
 */
package com.draratro.seconddisplay.functions;

import android.app.Activity;

/**
 * Describes the external network audio remote app started by the networkaudioremote function.
 */
public class NetworkAudioRemoteConfig {

    private static final String APP_PACKAGE = "com.draratro.networkaudioremote";

    public static ExternalAppSetter getSetter() {
        return new LaunchExternalAppSetter(APP_PACKAGE);
    }

    /**
     * Whether the app is on the phone: the function is offered only then, as it starts the app
     * with no offer to install it.
     */
    public static boolean isSupported(Activity activity) {
        // Resolves the same launcher intent the setter builds; no matching activity, as when the
        // package is absent, means unsupported.
        return !activity.getPackageManager().queryIntentActivities(getSetter().getSettings(), 0)
                .isEmpty();
    }
}
