/*
 * Replaces ActivityManager.getProcessMemoryInfo with an array holding one new Debug.MemoryInfo per
 * pid, in pid order. An empty pids array gives an empty array, so callers can index the answer
 * without a null check.
 */
package com.draratro.seconddisplay.host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's ActivityManager answers getProcessMemoryInfo as a device does, with one (empty)
 * record per process asked for; Robolectric's own answers null.
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemoryInfo extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
        }
        return infos;
    }
}
