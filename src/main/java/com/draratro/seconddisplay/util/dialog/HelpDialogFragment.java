/*
 * Shows help pages in a WebView inside a dialog, choosing the page from a help type and the device
 * locale. The constructor stores the type in a static string and in the fragment arguments, and
 * derives a HINT or AUTO view type from it. onCreateDialog restores the type from the arguments
 * when needed, builds the dialog, loads the URL from getUrl and sets up the title bar and the
 * back/forward control bar. Presses on the control bar come back through onWebAction, and
 * PlaneWebViewClient keeps that bar's back and forward buttons in step with the WebView history.
 * onDestroy clears the shared type and the view references.
 */
package com.draratro.seconddisplay.util.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.webservice.WebControlBar;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own WebActionListener, so control bar presses reach the WebView held in mWebView.
 */
public class HelpDialogFragment extends DialogFragment implements WebControlBar.WebActionListener {
	private static final String LOG_TAG = HelpDialogFragment.class.getSimpleName();

    /**
     * HINT dialogs get CLOSE and Go Top title buttons; AUTO dialogs get an OK button instead.
     */
    private static enum ViewType { HINT, AUTO }

    public static enum HelpType {
    	LAUNCHER, HINT_SELECT_DEVICE, HINT_UNREGI_DEVICE,
    	HINT_REGI_INFO, HINT_REGI_FINISH, AUTO_REGI_DIRECT,
    	AUTO_REGI_NORMAL, AUTO_NOT_FOUND, OTHER };

    /**
     * Static, so every instance shares it: the latest constructor call or restore decides the type
     * that getUrl and getViewType read. It holds the enum's name, not the enum itself. After
     * onDestroy it is null, and then getViewType gives AUTO and getUrl gives an empty string.
     */
    private static String sHelpType = HelpType.OTHER.toString();
    /** Argument key of the help type, which a rebuilt dialog reads back. */
    private static final String HELP_TYPE_KEY = "help_type";

    private ViewType mCurrentType;
    private DeviceRecord mRecord;

	private WebView mWebView;
	private WebControlBar mWebControlBar;

	/**
	 * Used when the framework rebuilds the dialog: onCreateDialog then takes the help type back
	 * from the arguments. Without them mCurrentType stays null, so the dialog gets no OK button
	 * and both title buttons are hidden.
	 */
	public HelpDialogFragment() { }

	/**
	 * The shared type is set first because getViewType reads sHelpType, not the parameter. The
	 * type name also goes into the arguments, which the framework keeps when it rebuilds the
	 * fragment.
	 */
	public HelpDialogFragment(HelpType type, DeviceRecord record) {
	    sHelpType = type.toString();
	    mCurrentType = getViewType();
	    mRecord = record;
	    Bundle arguments = new Bundle();
	    arguments.putString(HELP_TYPE_KEY, sHelpType);
	    setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Only a fragment built by the empty constructor reaches this with mCurrentType null; it
		// takes the saved name back and derives the view type again.
		if (mCurrentType == null && getArguments() != null) {
		    sHelpType = getArguments().getString(HELP_TYPE_KEY);
		    mCurrentType = getViewType();
		}
		DevLog.l(LOG_TAG, "onCreateDialog  ViewType : " + mCurrentType + "  Help Type : " + sHelpType);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The OK listener does nothing; the button only closes the dialog through AlertDialog's
		// default handling.
		if (ViewType.AUTO.equals(mCurrentType)) {
		    builder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // do nothing.
		        }
		    });
		}

		// View setting.
		View view = getActivity().getLayoutInflater().inflate(R.layout.help_dialog, null);
		mWebView = (WebView)view.findViewById(R.id.help_dialog_webview);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With a WebViewClient set, link clicks load inside this WebView instead of going to
		// another app, and its page callbacks refresh the control bar.
		mWebView.setWebViewClient(new PlaneWebViewClient());

		// if URL available.
		String url = getUrl();
		// OTHER, or any type that matches no branch in getUrl, yields an empty URL, so the WebView
		// stays blank.
		if(!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}

		// Title_bar
		HelpDialogTitleBar naviBar = (HelpDialogTitleBar)view.findViewById(R.id.help_dialog_navigation_bar);
		naviBar.setTitle(getString(R.string.IDMR_TEXT_SETTINGS_TITLE_HELP_STRING));
		// Go Top loads the top page for the current locale and mRecord. AUTO dialogs pass null
		// text, which setButton treats as a hidden button.
		if (ViewType.HINT.equals(mCurrentType)) {
		    naviBar.setButton(HelpDialogTitleBar.ButtonPosition.LEFT, "CLOSE", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                HelpDialogFragment.this.dismiss();
				}
			});

		    naviBar.setButton(HelpDialogTitleBar.ButtonPosition.RIGHT, "Go Top", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWebView.loadUrl(getTopUrl());
				}
			});
		} else {
		    naviBar.setButton(HelpDialogTitleBar.ButtonPosition.LEFT, null, null);
            naviBar.setButton(HelpDialogTitleBar.ButtonPosition.RIGHT, null, null);
		}

		mWebControlBar = (WebControlBar)view.findViewById(R.id.help_dialog_web_controlbar);
		mWebControlBar.setWebActionListener(this);
        // Only BACK and FORWARD are shown; onWebAction still handles the other action types.
        ArrayList<WebControlBar.SettingStyleItem> webControlBarSetting = new ArrayList<WebControlBar.SettingStyleItem>();
        webControlBarSetting.add(new WebControlBar.SettingStyleItem(WebControlBar.WebActionType.BACK));
        webControlBarSetting.add(new WebControlBar.SettingStyleItem(WebControlBar.WebActionType.FORWARD));
        mWebControlBar.setSettingStyle(webControlBarSetting);

		AlertDialog dialog = builder.create();
	    // Zero spacing lets the inflated layout fill the dialog body.
	    dialog.setView(view, 0, 0, 0, 0);
		return dialog;
	}

	@Override
	public void onWebAction(WebControlBar.WebActionType type, String url) {
		// Each action maps straight to the matching WebView call; any other type is ignored.
		switch (type) {
		    case LINK:
		        mWebView.loadUrl(url);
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

	@Override
	public void onDestroy() {
		DevLog.l(LOG_TAG, "onDestroy");
		// Clearing the static type also affects any other live instance, since they all share it.
		sHelpType = null;
		mRecord = null;
		mWebView = null;
		mWebControlBar = null;
		super.onDestroy();
	}

    @Override
	public void onDismiss(DialogInterface dialog) {
		DevLog.l(LOG_TAG, "onDismiss");
		super.onDismiss(dialog);
	}

	/**
	 * Web client class.
	 */
    protected class PlaneWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DevLog.d(LOG_TAG, "onPageStarted: url = " + view.getUrl() + ", title = " + view.getTitle());
            super.onPageStarted(view, url, favicon);
            // Page callbacks can still arrive after onDestroy has cleared the field, hence the
            // null check.
            if (mWebControlBar != null) {
                // The enabled state comes from the WebView history at both page start and page
                // finish, so BACK is disabled on the first page.
                mWebControlBar.setEnabled(WebControlBar.WebActionType.BACK, view.canGoBack());
                mWebControlBar.setEnabled(WebControlBar.WebActionType.FORWARD, view.canGoForward());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            DevLog.d(LOG_TAG, "onPageFinished: url = " + view.getUrl() + ", title = " + view.getTitle());
            super.onPageFinished(view, url);
            if (mWebControlBar != null) {
                mWebControlBar.setEnabled(WebControlBar.WebActionType.BACK, view.canGoBack());
                mWebControlBar.setEnabled(WebControlBar.WebActionType.FORWARD, view.canGoForward());
            }
        }
    }

    /**
     * Get URL by language.
     * @return URL according to the language.
     */
    private String getUrl() {
        String url = "";
        // For Japanese in Japan this gives "ja_jp": Locale.toString joins language and country
        // with an underscore, and the result is then lower-cased.
        String lang =  Locale.getDefault().toString().toLowerCase();
        DevLog.d("lang:" + lang + "  type : " + sHelpType);

        // Each hint or auto type looks up its own HelpDialogConfig table by language. LAUNCHER
        // alone uses the top page, and OTHER falls through to the empty default.
        if (HelpType.LAUNCHER.toString().equals(sHelpType)) {
            url = getTopUrl();

        } else if (HelpType.HINT_SELECT_DEVICE.toString().equals(sHelpType)) {
            url = HelpDialogConfig.HintSelectDeviceTable.codeOf(lang).mUrl;

        } else if (HelpType.HINT_UNREGI_DEVICE.toString().equals(sHelpType)) {
            url = HelpDialogConfig.HintUnregiDeviceTable.codeOf(lang).mUrl;

        } else if (HelpType.HINT_REGI_INFO.toString().equals(sHelpType)) {
            url = HelpDialogConfig.HintRegiInfoTable.codeOf(lang).mUrl;

        } else if (HelpType.HINT_REGI_FINISH.toString().equals(sHelpType)) {
            url = HelpDialogConfig.HintRegiFinishTable.codeOf(lang).mUrl;

        } else if (HelpType.AUTO_REGI_DIRECT.toString().equals(sHelpType)) {
            url = HelpDialogConfig.AutoRegiDirectTable.codeOf(lang).mUrl;

        } else if (HelpType.AUTO_REGI_NORMAL.toString().equals(sHelpType)) {
            url = HelpDialogConfig.AutoRegiNormalTable.codeOf(lang).mUrl;

        } else if (HelpType.AUTO_NOT_FOUND.toString().equals(sHelpType)) {
            url = HelpDialogConfig.AutoNotFoundTable.codeOf(lang).mUrl;

        }
        return url;
    }

    private String getTopUrl() {
        String lang =  Locale.getDefault().toString().toLowerCase();
        DevLog.d("lang:" + lang);
        // The top page depends on both the language and the device record held by this instance.
        return HelpDialogIndexConfig.getTopUrl(lang, mRecord);
    }

    /**
     * LAUNCHER and the four HINT_ types give HINT; every other value, including OTHER and null,
     * gives AUTO. For example, HINT_REGI_INFO gives HINT and AUTO_NOT_FOUND gives AUTO.
     */
    private ViewType getViewType() {
        // View Type is HINT.
        if (    HelpType.LAUNCHER.toString().equals(sHelpType)           ||
                HelpType.HINT_SELECT_DEVICE.toString().equals(sHelpType) ||
                HelpType.HINT_UNREGI_DEVICE.toString().equals(sHelpType) ||
                HelpType.HINT_REGI_INFO.toString().equals(sHelpType)     ||
                HelpType.HINT_REGI_FINISH.toString().equals(sHelpType)   ) {
            return ViewType.HINT;
        }
        // View Type is AUTO.
        else {
            return ViewType.AUTO;
        }
    }

}
