/*
 * Turns one dialog action into its effect in a single pass through exec. The five search cases
 * only choose an ExternalService, which is launched after the switch. SHARE builds and starts the
 * sharing screen. The party cases send a key through the application's UnrClient. No state is kept
 * between calls besides the activity and fragment manager given at construction.
 */
package com.draratro.seconddisplay.functions;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.common.unr.ViewingStatus;
import com.draratro.seconddisplay.functions.ExternalServiceManager.ExternalService;
import com.draratro.seconddisplay.functions.socialsharing.SocialSharingActivity;

/**
 * Carries out an action picked in the related-action dialog: a search in an external service,
 * a share to a social service (SocialSharingActivity, whose result the launcher reads as request
 * 11), or the start or close of a party on the device. The launcher opens the disc info itself.
 */
public class RelatedActionManager {
    private static final String LOG_TAG = RelatedActionManager.class.getSimpleName();
    /** The request LauncherActivity.onActivityResult takes the sharing screen's result for. */
    static final int REQUEST_SOCIAL_SHARING = 11;

    private final LauncherActivity mActivity;
    private final FragmentManager mFragmentManager;

    public RelatedActionManager(LauncherActivity activity, FragmentManager fm) {
        mActivity = activity;
        mFragmentManager = fm;
    }

    /**
     * service stays null for every non-search case, so the check after the switch launches
     * something only for searches. Example: SEARCH_IMDB sets IMDB and launches it with the
     * keyword, while PARTY_START sends PARTY_ON and launches nothing.
     */
    public void exec(RelatedActionDialogFragment.RelatedAction action, String keyword,
            ViewingStatus viewingStatus, SNItem snItem) {
        DevLog.d(LOG_TAG, "exec " + action + " keyword: " + keyword);
        ExternalService service = null;
        switch (action) {
        case SEARCH_YOUTUBE:
            service = ExternalService.YOUTUBE;
            break;
        case SEARCH_WIKIPEDIA:
            service = ExternalService.WIKIPEDIA;
            break;
        case SEARCH_TWITTER:
            service = ExternalService.TWITTER;
            break;
        case SEARCH_IMDB:
            service = ExternalService.IMDB;
            break;
        case SEARCH_CROSS_SERVICE:
            service = ExternalService.BIV;
            break;
        case SHARE:
            share(keyword, snItem);
            break;
        case PARTY_START:
            sendKey(NowPlayingBarCommand.PARTY_ON);
            break;
        case PARTY_CLOSE:
            sendKey(NowPlayingBarCommand.PARTY_OFF);
            break;
        // Any other action leaves service null and has no effect here.
        default:
            break;
        }
        if (service != null) {
            // The launcher logs the search.
            new ExternalServiceManager(mActivity, mFragmentManager).launchService(service, keyword);
        }
    }

    /**
     * A null social item only logs a warning and opens no screen. Otherwise the item's name
     * becomes the label, the item itself goes under the dialog's SN_ITEM_KEY, and the keyword is
     * the text to share.
     */
    private void share(String keyword, SNItem snItem) {
        if (snItem == null) {
            DevLog.w(LOG_TAG, "share: no service");
            return;
        }
        Intent intent = new Intent(mActivity, SocialSharingActivity.class);
        intent.putExtra(SocialSharingActivity.EXTRA_LABEL, snItem.getName());
        intent.putExtra(RelatedActionDialogFragment.SN_ITEM_KEY, snItem);
        intent.putExtra(Intent.EXTRA_TEXT, keyword);
        mActivity.startActivityForResult(intent, REQUEST_SOCIAL_SHARING);
    }

    /** The device's answer goes to the launcher's SendKeyNotify, which tells a failure. */
    private void sendKey(String command) {
        // The cast requires the application to be MediaRemote, or it throws ClassCastException.
        // The key goes to the client's current device record as a HIT control.
        UnrClient unrClient = ((MediaRemote) mActivity.getApplication()).getUnrClient();
        unrClient.sendKey(unrClient.getCurrentDeviceRecord(), command, UnrClient.Control.HIT, 1);
    }
}
