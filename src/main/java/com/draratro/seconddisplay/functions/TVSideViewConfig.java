/*
 * Supplies a launcher setter for the TV SideView app, built anew from a fixed package name on each
 * call to getSetter.
 */
package com.draratro.seconddisplay.functions;

/**
 * Describes the external TV SideView app started by the tvsideview function.
 */
public class TVSideViewConfig {

    private static final String APP_PACKAGE = "com.draratro.tvsideview";

    public static ExternalAppSetter getSetter() {
        return new LaunchExternalAppSetter(APP_PACKAGE);
    }
}
