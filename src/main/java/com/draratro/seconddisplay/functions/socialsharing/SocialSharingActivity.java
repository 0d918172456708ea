package com.draratro.seconddisplay.functions.socialsharing;

import com.draratro.seconddisplay.view.R;

/**
 * Shares the now playing content to a social network and shows the result.
 */
public class SocialSharingActivity extends ContainerFragmentActivity {

    @Override
    public int getFragmentFrameId() {
        return R.id.fragment_frame;
    }
}
