/*
 * Shows the privacy policy page in a WebView, with a navigation bar and a web control bar offering
 * back, forward, reload and cancel. On create it asks SNClient for the SN config in the
 * background, keeps the returned thread id and shows a cancellable loading dialog. The callback
 * dismisses that dialog and then either warns about an SSL error, loads the PIM URL with the
 * client's query string, or shows a service caution that closes the activity. Cancelling the
 * dialog cancels the request thread, and onPause cancels it as well. Control bar taps arrive
 * through onWebAction and drive the WebView.
 */
package com.draratro.seconddisplay.functions.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNClient;
import com.draratro.seconddisplay.common.social.SNClient.GetSNConfigNotify;
import com.draratro.seconddisplay.common.social.SNConfig;
import com.draratro.seconddisplay.common.social.SNResponse.SNResultCode;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.functions.NavigationBar.ButtonPlace;
import com.draratro.seconddisplay.functions.webservice.PlaneWebViewSetter;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.functions.webservice.WebControlBar.SettingStyleItem;
import com.draratro.seconddisplay.functions.webservice.WebControlBar.WebActionListener;
import com.draratro.seconddisplay.functions.webservice.WebControlBar.WebActionType;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

public class SocialPimActivity extends Activity implements WebActionListener {

    private static final String TAG = SocialPimActivity.class.getSimpleName();
    /**
     * Marks that no config request id is held.
     */
    private static final int DEFAULT_GET_CONNECTINFO_THREAD_ID = -1;
    private SNClient mSnClient;
    private WebControlBar mWebControlBar;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Holds the id returned by getSNConfig so the request can be cancelled from the loading dialog
     * or from onPause.
     */
    private int mGetConnectInfoThreadId = DEFAULT_GET_CONNECTINFO_THREAD_ID;
    /**
     * The dismiss listener sets this back to null, which is why every use checks for null first.
     */
    private Dialog mLoadingSnInfoDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DevLog.d(TAG, "onCreate()");
        setContentView(R.layout.social_pim);

        UnrClient unrClient = ((MediaRemote) getApplication()).getUnrClient();
        NavigationBar naviBar = (NavigationBar) findViewById(R.id.navigation_bar);
        naviBar.setTitle(getString(R.string.IDMR_TEXT_PRIVACY_POLICY_STRING));

        //Set subtitle (Device name)
        DeviceRecord record = unrClient.getCurrentDeviceRecord();

        if (record != null) {
            naviBar.setSubtitle(record.getName(), record.isDemoDevice());
        }

        naviBar.setButton((ButtonPlace.LEFT),
                getString(R.string.IDMR_TEXT_COMMON_BACK_STRING), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        naviBar.setButton((ButtonPlace.RIGHT), null, null);

        mProgressBar = (ProgressBar) findViewById(R.id.web_controlbar_progressbar);
        mWebControlBar = (WebControlBar) findViewById(R.id.web_controlbar);

        mWebView = (WebView) findViewById(R.id.social_pim_webview);
        PlaneWebViewSetter webViewSetter = new PlaneWebViewSetter(this, mWebControlBar, mProgressBar);
        webViewSetter.apply(mWebView);

        //Disable zoom
        mWebView.getSettings().setBuiltInZoomControls(false);
        // These two settings are made after apply, so they win over anything apply set for them.
        mWebView.getSettings().setUseWideViewPort(false);

        mWebControlBar.setWebActionListener(this);
        // The control bar gets four buttons in this order: back, forward, reload, cancel.
        ArrayList<SettingStyleItem> webControlBarSetting = new ArrayList<SettingStyleItem>();
        webControlBarSetting.add(new SettingStyleItem(WebActionType.BACK));
        webControlBarSetting.add(new SettingStyleItem(WebActionType.FORWARD));
        webControlBarSetting.add(new SettingStyleItem(WebActionType.RELOAD));
        webControlBarSetting.add(new SettingStyleItem(WebActionType.CANCEL));
        mWebControlBar.setSettingStyle(webControlBarSetting);

        mSnClient = ((MediaRemote) getApplication()).getSNClient();

        // The request starts before the loading dialog is created, so a callback that runs before
        // the dialog exists sees a null field and skips the dismiss.
        mGetConnectInfoThreadId = mSnClient.getSNConfig(new GetSNConfigNotify() {

            @Override
            public void onGetSNConfigNotify(SNConfig snConfig) {
                if ((mLoadingSnInfoDialog != null) && mLoadingSnInfoDialog.isShowing()) {
                    mLoadingSnInfoDialog.dismiss();

                }

                // The SSL check reads the client's last response and runs before snConfig is
                // looked at, so an SSL error wins even when a config came back.
                if (SNResultCode.SSLError.equals(mSnClient.getLastResponse().getErrorCode())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SocialPimActivity.this);
                    builder.setTitle(R.string.IDMR_TEXT_CAUTION_SSL_SERVER_STRING);
                    builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    SocialPimActivity.this.finish();

                                }
                            });
                    builder.create().show();

                } else if (snConfig != null && !TextUtils.isEmpty(snConfig.getPIMUrl())) {
                    String pimVersion = snConfig.getPIMVersion();
                    // The URL is the PIM URL, then "?", then the query string built from the PIM
                    // version; for base B and query q the result is "B?q".
                    String url = snConfig.getPIMUrl() + "?" + mSnClient.getQueryString(pimVersion);

                    mWebView.loadUrl(url);
                    DevLog.d(TAG, "loadUrl : " + url);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SocialPimActivity.this);
                    builder.setMessage(getString(R.string.IDMR_TEXT_CAUTION_SERVICE_STRING));
                    builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
                    // The dialog cannot be cancelled, so the only way out is OK, which dismisses
                    // it and, through the listener below, closes the activity.
                    builder.setCancelable(false);

                    AlertDialog dialog = builder.create();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SocialPimActivity.this.finish();

                        }
                    });
                    dialog.show();
                }

            }

            @Override
            public void onCancelNotify() {
                // A cancelled request also closes the activity, after taking down the loading
                // dialog if it is still shown.
                if ((mLoadingSnInfoDialog != null) && mLoadingSnInfoDialog.isShowing()) {
                    mLoadingSnInfoDialog.dismiss();

                }

                DevLog.d(TAG, "onCancelNotify: getSNConfig");
                SocialPimActivity.this.finish();

            }
        });


        mLoadingSnInfoDialog = new Dialog(this);
        mLoadingSnInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLoadingSnInfoDialog.setContentView(R.layout.related_action_dialog_load_info_layout);

        mLoadingSnInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DevLog.d(TAG, ">> onCancel LoadingSnInfoDialog  Thread : "
                        + mGetConnectInfoThreadId);

                // The thread is cancelled only when an id is held, and the field is then reset so
                // the id is not cancelled again.
                if (mGetConnectInfoThreadId != DEFAULT_GET_CONNECTINFO_THREAD_ID) {
                    mSnClient.cancelThread(mGetConnectInfoThreadId);
                }
                mGetConnectInfoThreadId = DEFAULT_GET_CONNECTINFO_THREAD_ID;

            }
        });

        mLoadingSnInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets the null checks in the callbacks skip a dialog that is
                // already gone.
                mLoadingSnInfoDialog = null;

            }
        });

        mLoadingSnInfoDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();

        DevLog.d(TAG, "onResume()");
        if (mSnClient != null) {
            // The pending config request is cancelled with whatever id is held when the activity
            // leaves the foreground; the field keeps its value.
            mSnClient.cancelThread(mGetConnectInfoThreadId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.d(TAG, "onDestroy()");
        // The references are dropped, so onWebAction must not run after this point.
        mSnClient = null;
        mWebView = null;
        mWebControlBar = null;

    }

    @Override
    public void onWebAction(WebActionType type, String value) {
        // LINK loads the given value as a URL; the other actions work on the WebView's own history
        // and loading state.
        switch (type) {
        case LINK:
            mWebView.loadUrl(value);
            break;

        case BACK:
            mWebView.goBack();
            break;

        case FORWARD:
            mWebView.goForward();
            break;

        case RELOAD:
            mWebView.reload();
            break;

        case CANCEL:
            mWebView.stopLoading();
            break;

        default:
            break;
        }

    }

}
