package com.draratro.seconddisplay.functions;

import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.common.unr.ViewingStatus;

/**
 * Carries out an action picked in the related-action dialog.
 */
public class RelatedActionManager {
    private final LauncherActivity mActivity;
    private final FragmentManager mFragmentManager;

    public RelatedActionManager(LauncherActivity activity, FragmentManager fm) {
        mActivity = activity;
        mFragmentManager = fm;
    }

    public void exec(RelatedActionDialogFragment.RelatedAction action, String keyword,
            ViewingStatus viewingStatus, SNItem snItem) {
        throw new UnsupportedOperationException();
    }
}
