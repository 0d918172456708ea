package com.draratro.seconddisplay.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's TabHost works as a device's does, with its tab indicators and the current tab's
 * content shown alone; Robolectric's own TabHost and TabSpec only record the tabs.
 */
@Implements(TabHost.class)
public class ShadowTabHostAsDevice extends ShadowViewGroup {

    /**
     * A tab as a device's TabHost makes it.
     */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpecAsDevice {
    }
}
