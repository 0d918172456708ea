/*
 * Supplies the remote model names a demo device can switch between. Only the DemoPlayer remote
 * type has any, and every call builds a fresh list in the array's order.
 */
package com.draratro.seconddisplay.functions.remote.irccip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remote types offered for selection.
 */
public class RemoteTypeConfig {

    private static final String DEMO_PLAYER = "DemoPlayer";
    /** The demo player's remote models: its full remote is the layout of the one chosen. */
    private static final String[] DEMO_PLAYER_REMOTE_TYPES = {
        "RMT-B107A", "RMT-B119J", "RMT-B122A", "RMT-B122C", "RMT-B122P"
    };

    /**
     * Returns a new, mutable list of the remote types selectable for a demo device of the given
     * remote type.
     */
    public static List<String> getDemoRemoteTypeList(String remoteType) {
        List<String> list = new ArrayList<String>();
        // Any other type, null included, yields an empty list rather than null.
        if (DEMO_PLAYER.equals(remoteType)) {
            list.addAll(Arrays.asList(DEMO_PLAYER_REMOTE_TYPES));
        }
        return list;
    }
}
