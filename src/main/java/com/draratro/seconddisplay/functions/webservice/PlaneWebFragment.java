package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

/**
 * Function showing a web page (URL in the EXTRA_TEXT argument, user agent in "user_agent") with
 * a web control bar.
 */
public class PlaneWebFragment extends FunctionFragment implements WebControlBar.WebActionListener {

	protected WebView mWebView;
	private ArrayList<WebControlBar.SettingStyleItem> mSettingStyle;
	private String mNextLoadUrl;

	public PlaneWebFragment() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.web_service_fragment;
	}

	/**
	 * The bar's buttons; null keeps those of its layout.
	 */
	public void setSettingStyle(ArrayList<WebControlBar.SettingStyleItem> settingStyle) {
		mSettingStyle = settingStyle;
	}

	/**
	 * The page to load at the next resume.
	 */
	public void setNextloadUrl(String url) {
		mNextLoadUrl = url;
	}

	/**
	 * Sets up the page, its control bar and progress bar, and loads the start URL.
	 */
	@Override
	protected void onInitialCreateView(View view, Bundle savedInstanceState) {
		super.onInitialCreateView(view, savedInstanceState);
		mWebView = (WebView) view.findViewById(R.id.web_fragment_webview);
		WebControlBar controlBar = (WebControlBar) view.findViewById(R.id.web_controlbar);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.web_controlbar_progressbar);
		createWebViewSetter(getActivity(), controlBar, progressBar).apply(mWebView);
		controlBar.setWebActionListener(this);
		if (mSettingStyle != null) {
			controlBar.setSettingStyle(mSettingStyle);
		}
		Bundle arguments = getArguments();
		if (arguments != null) {
			String userAgent = arguments.getString("user_agent");
			if (!TextUtils.isEmpty(userAgent)) {
				mWebView.getSettings().setUserAgentString(userAgent);
			}
			String url = arguments.getString(Intent.EXTRA_TEXT);
			if (!TextUtils.isEmpty(url)) {
				DevLog.d(mLogTag, "start page: " + url);
				mWebView.loadUrl(url);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
		if (mNextLoadUrl != null) {
			mWebView.loadUrl(mNextLoadUrl);
			mNextLoadUrl = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	public void reload() {
		mWebView.reload();
	}

	protected WebViewSetter createWebViewSetter(Context context, WebControlBar controlBar, ProgressBar progressBar) {
		return new PlaneWebViewSetter(context, controlBar, progressBar);
	}

	/**
	 * Acts on the page: LINK loads its URL, CANCEL stops the load.
	 */
	@Override
	public void onWebAction(WebControlBar.WebActionType type, String value) {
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
