package com.draratro.seconddisplay.functions;

import android.app.Activity;

/**
 * Describes the external network audio remote app started by the networkaudioremote function.
 */
public class NetworkAudioRemoteConfig {

    public static ExternalAppSetter getSetter() {
        throw new UnsupportedOperationException();
    }

    public static boolean isSupported(Activity activity) {
        throw new UnsupportedOperationException();
    }
}
