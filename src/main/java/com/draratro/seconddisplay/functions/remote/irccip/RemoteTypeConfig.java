package com.draratro.seconddisplay.functions.remote.irccip;

import java.util.List;

/**
 * Remote types offered for selection.
 */
public class RemoteTypeConfig {

    /**
     * Returns a new, mutable list of the remote types selectable for a demo device of the given
     * remote type.
     */
    public static List<String> getDemoRemoteTypeList(String remoteType) {
        throw new UnsupportedOperationException();
    }
}
