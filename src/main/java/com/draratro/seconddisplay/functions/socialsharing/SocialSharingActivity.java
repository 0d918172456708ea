/*
 * Runs the share flow inside a ContainerFragmentActivity. onCreate reads the label and SNItem from
 * the intent, then shows the text input fragment or, when opened to report a network error, the
 * message fragment. The input fragment calls share, which posts through the application's SNClient
 * and holds the returned thread id in mShareThreadId while the post is pending. The callback
 * clears that id and swaps in the result message, and onDestroy uses the id to cancel a post that
 * is still running.
 */
package com.draratro.seconddisplay.functions.socialsharing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNClient;
import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.common.social.SNResponse;
import com.draratro.seconddisplay.common.social.SNResponse.SNResultCode;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.functions.NavigationBar.ButtonPlace;
import com.draratro.seconddisplay.functions.RelatedActionDialogFragment;
import com.draratro.seconddisplay.view.R;

/**
 * Shares the now playing content to a social network and shows the result: the text to post,
 * which the user may edit, then the server's answer. When the server can't be reached, the
 * screen closes with hasNetworkError and its label, and the launcher opens it again with
 * showNetworkError to say so.
 */
public class SocialSharingActivity extends ContainerFragmentActivity {

    private static final String TAG = SocialSharingActivity.class.getSimpleName();
    /** In and out: the name of the social service, the screen's title. */
    public static final String EXTRA_LABEL = "label";
    /** In: shows the network error message only. */
    private static final String EXTRA_SHOW_NETWORK_ERROR = "showNetworkError";
    /** Out: the share could not reach the server. */
    private static final String EXTRA_HAS_NETWORK_ERROR = "hasNetworkError";
    private static final String TEXT_INPUT_ID = "text_input";
    private static final String MESSAGE_ID = "message";
    /**
     * Means no post is pending; any other value is the id returned by SNClient.share.
     */
    private static final int DEFAULT_THREAD_ID = -1;

    private SNClient mSnClient;
    private SNItem mSnItem;
    private String mLabel;
    private NavigationBar mNavigationBar;
    private int mShareThreadId = DEFAULT_THREAD_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DevLog.d(TAG, "onCreate()");
        MediaRemote app = (MediaRemote) getApplication();
        // Without the main screen the application is restarted, and this screen closes before any
        // layout is set.
        if (!app.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
            return;
        }
        setContentView(R.layout.socialsharing);
        mSnClient = app.getSNClient();
        Intent intent = getIntent();
        mLabel = intent.getStringExtra(EXTRA_LABEL);
        mSnItem = (SNItem) intent.getSerializableExtra(RelatedActionDialogFragment.SN_ITEM_KEY);

        mNavigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        mNavigationBar.setTitle(mLabel);
        mNavigationBar.setButton(ButtonPlace.LEFT, getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        mNavigationBar.setButton(ButtonPlace.RIGHT, null, null);

        if (intent.getBooleanExtra(EXTRA_SHOW_NETWORK_ERROR, false)) {
            SocialMessageFragment message = new SocialMessageFragment();
            message.setIsNetworkError(true);
            registerFragment(MESSAGE_ID, message);
            selectFunction(MESSAGE_ID);
        } else {
            // The item's maximum length sets the limit that the input's character count counts
            // down from.
            registerFragment(TEXT_INPUT_ID, SocialTextInputFragment.newInstance(
                    intent.getStringExtra(Intent.EXTRA_TEXT),
                    mSnItem.getMaxLength()));
            selectFunction(TEXT_INPUT_ID);
        }
    }

    @Override
    public int getFragmentFrameId() {
        return R.id.fragment_frame;
    }

    /** Posts the text, unless it is longer than the service takes or a post is on its way. */
    void share(String text) {
        // A second tap while a post is pending is ignored, so one share is never posted twice.
        if (mShareThreadId != DEFAULT_THREAD_ID) {
            return;
        }
        // A limit of 0 or less means no limit; with a limit of 140, a 141-character text only
        // shows the toast and nothing is posted.
        if (mSnItem.getMaxLength() > 0 && text.length() > mSnItem.getMaxLength()) {
            Toast.makeText(this, R.string.IDMR_TEXT_CAUTION_OVER_STRING_STRING, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Progress stays visible until the callback hides it.
        mNavigationBar.showProgress();
        mShareThreadId = mSnClient.share(mSnItem, text, new SNClient.ShareNotify() {
            @Override
            public void onShareNotify(SNResponse response) {
                // Cleared first, so a new share is allowed again and onDestroy has nothing to
                // cancel.
                mShareThreadId = DEFAULT_THREAD_ID;
                mNavigationBar.hideProgress();
                // A network error closes this screen with RESULT_OK, hasNetworkError and the
                // label, so the caller can reopen it with showNetworkError. Any other result code,
                // success included, becomes the message fragment.
                if (SNResultCode.NetworkError.equals(response.getErrorCode())) {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_HAS_NETWORK_ERROR, true)
                            .putExtra(EXTRA_LABEL, mLabel));
                    finish();
                    return;
                }
                // Registered under the same MESSAGE_ID as the error screen, and shown in place of
                // the input.
                SocialMessageFragment message = new SocialMessageFragment();
                message.setResultCode(response.getErrorCode());
                registerFragment(MESSAGE_ID, message);
                selectFunction(MESSAGE_ID);
            }

            @Override
            public void onCancelNotify() {
                DevLog.d(TAG, "share cancelled");
            }
        });
    }

    @Override
    public void onDestroy() {
        // A post still pending is cancelled by its thread id, so its answer isn't handled after
        // the screen is gone.
        if (mShareThreadId != DEFAULT_THREAD_ID) {
            mSnClient.cancelThread(mShareThreadId);
        }
        super.onDestroy();
    }
}
