package com.draratro.seconddisplay.functions;

/**
 * Describes the external TV SideView app started by the tvsideview function.
 */
public class TVSideViewConfig {

    public static ExternalAppSetter getSetter() {
        throw new UnsupportedOperationException();
    }
}
