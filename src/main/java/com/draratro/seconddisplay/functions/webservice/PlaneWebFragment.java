package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

/**
 * Function showing a web page (URL in the EXTRA_TEXT argument) with a web control bar.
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

	public void setSettingStyle(ArrayList<WebControlBar.SettingStyleItem> settingStyle) {
		mSettingStyle = settingStyle;
	}

	public void setNextloadUrl(String url) {
		mNextLoadUrl = url;
	}

	public void reload() {
		throw new UnsupportedOperationException();
	}

	protected WebViewSetter createWebViewSetter(Context context, WebControlBar controlBar, ProgressBar progressBar) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onWebAction(WebControlBar.WebActionType type, String value) {
		throw new UnsupportedOperationException();
	}
}
