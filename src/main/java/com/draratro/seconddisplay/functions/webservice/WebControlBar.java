package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Bar of web navigation buttons; the buttons shown follow the setting style.
 */
public class WebControlBar extends FrameLayout {

	private WebActionListener mListener;
	/** The bar's buttons by the action they give. */
	private final Map<WebActionType, View> mButtons =
			new EnumMap<WebActionType, View>(WebActionType.class);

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
		inflate(context, getLayoutId(), this);
		addButton(WebActionType.BACK, R.id.web_controlbar_btn_prev);
		addButton(WebActionType.FORWARD, R.id.web_controlbar_btn_next);
		addButton(WebActionType.RELOAD, R.id.web_controlbar_btn_reload);
		addButton(WebActionType.CANCEL, R.id.web_controlbar_btn_cancel);
	}

	private void addButton(final WebActionType type, int id) {
		View button = findViewById(id);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onWebAction(type, null);
				}
			}
		});
		mButtons.put(type, button);
	}

	protected int getLayoutId() {
		return R.layout.web_controlbar;
	}

	public void setWebActionListener(WebActionListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the buttons of the style's actions and hides the others.
	 */
	public void setSettingStyle(ArrayList<SettingStyleItem> settingStyle) {
		for (View button : mButtons.values()) {
			button.setVisibility(GONE);
		}
		for (SettingStyleItem item : settingStyle) {
			View button = mButtons.get(item.mType);
			if (button != null) {
				button.setVisibility(VISIBLE);
			}
		}
	}

	public void setEnabled(WebActionType type, boolean enabled) {
		View button = mButtons.get(type);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}
}
