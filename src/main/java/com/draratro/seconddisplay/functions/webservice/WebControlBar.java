/*
 * Holds a fixed set of navigation buttons and reports taps to one listener as an action type and a
 * value. The constructor inflates the layout, maps the back, forward, reload and cancel buttons to
 * their actions, and keeps two spare buttons for links. setSettingStyle then chooses which buttons
 * show and binds the spare ones to the style's LINK items. The web view side only toggles enabled
 * state, through setEnabled.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * Bar of web navigation buttons; the buttons shown follow the setting style.
 */
public class WebControlBar extends FrameLayout {

	/**
	 * Null until set; taps before then are dropped.
	 */
	private WebActionListener mListener;
	/** The buttons that a style's LINK items take, in order. */
	private final Button[] mLinkButtons = new Button[2];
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
		// getLayoutId is called from the constructor, so an override runs before the subclass's
		// own fields are set. The layout must hold all six button ids looked up below.
		inflate(context, getLayoutId(), this);
		addButton(WebActionType.BACK, R.id.web_controlbar_btn_prev);
		addButton(WebActionType.FORWARD, R.id.web_controlbar_btn_next);
		addButton(WebActionType.RELOAD, R.id.web_controlbar_btn_reload);
		addButton(WebActionType.CANCEL, R.id.web_controlbar_btn_cancel);
		mLinkButtons[0] = (Button) findViewById(R.id.web_controlbar_btn_extra_1);
		mLinkButtons[1] = (Button) findViewById(R.id.web_controlbar_btn_extra_2);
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
	 * Shows the buttons of the style's actions and hides the others. A LINK item takes the next
	 * link button, titled with its title, which gives LINK with the item's URL.
	 */
	public void setSettingStyle(ArrayList<SettingStyleItem> settingStyle) {
		for (View button : mButtons.values()) {
			button.setVisibility(GONE);
		}
		for (Button button : mLinkButtons) {
			button.setVisibility(GONE);
		}
		// Counts the link buttons used so far. A third LINK item finds no link button, and since
		// LINK has no entry in mButtons, nothing shows for it.
		int links = 0;
		for (final SettingStyleItem item : settingStyle) {
			View button = mButtons.get(item.mType);
			if (item.mType == WebActionType.LINK && links < mLinkButtons.length) {
				button = mLinkButtons[links++];
				((Button) button).setText(item.mTitle);
				// The listener is replaced on each call, so a tap gives the URL of the latest
				// style's item.
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onWebAction(WebActionType.LINK, item.mValue);
						}
					}
				});
			}
			if (button != null) {
				button.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * type must be one of the four the constructor registered; LINK has no entry here.
	 */
	public void setEnabled(WebActionType type, boolean enabled) {
		mButtons.get(type).setEnabled(enabled);
	}
}
