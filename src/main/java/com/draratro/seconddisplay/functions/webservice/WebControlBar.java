package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

/**
 * Bar of web navigation buttons; the buttons shown follow the setting style.
 */
public class WebControlBar extends FrameLayout {

	private WebActionListener mListener;

	/**
	 * The actions of the control bar; LINK carries a URL as its value.
	 */
	public enum WebActionType {
		LINK,
		BACK,
		FORWARD,
		RELOAD,
		CANCEL
	}

	/**
	 * Receives the action of a tapped control bar button.
	 */
	public interface WebActionListener {
		void onWebAction(WebActionType type, String value);
	}

	/**
	 * One button of the setting style.
	 */
	public static class SettingStyleItem {
		private final WebActionType mType;
		/** A LINK button's title and URL; null for the other buttons. */
		private final String mTitle;
		private final String mValue;

		public SettingStyleItem(WebActionType type) {
			this(type, null, null);
		}

		public SettingStyleItem(WebActionType type, String title, String value) {
			mType = type;
			mTitle = title;
			mValue = value;
		}
	}

	public WebControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected int getLayoutId() {
		return R.layout.web_controlbar;
	}

	public void setWebActionListener(WebActionListener listener) {
		mListener = listener;
	}

	public void setSettingStyle(ArrayList<SettingStyleItem> settingStyle) {
		throw new UnsupportedOperationException();
	}

	public void setEnabled(WebActionType type, boolean enabled) {
		throw new UnsupportedOperationException();
	}
}
