/*
 * Describes one entry of the web service list: an id, a display name, an icon and a click
 * listener. The list fragment asks it for its row layout, calls render to fill an inflated row
 * view, and calls click when that row is tapped, which forwards the tap to the listener.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class WebServiceInfo {
	/**
	 * Never changes after construction; lookups and removals in WebServiceList match against it.
	 */
	private final String mId;
	private int mLayoutType;
	private int mIconResourceId;
	private String mServiceName;
	private WebServiceInfoListener mListener;

	/**
	 * Listener for the WebServiceInfo.
	 */
	public interface WebServiceInfoListener {
		/**
		 * This function will be called at the time user clicks network service button.
		 */
		public void onClick();
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            Id of this WebServiceInfo object.
	 * @param serviceName
	 *            name of the service.
	 * @param iconResourceId
	 *            resourceId of the icon to be shown.
	 * @param listener
	 *            The listener which receives notification when user interacts it.
	 */
	WebServiceInfo(String id, String serviceName, int iconResourceId, WebServiceInfoListener listener) {
		mId = id;
		mServiceName = serviceName;
		mIconResourceId = iconResourceId;
		// Every item uses the same row layout, and render expects that layout's title and image
		// views.
		mLayoutType = R.layout.web_service_item;
		mListener = listener;
	}

	/**
	 * @return layout id for this WebServiceInfo object.
	 */
	int getLayout() {
		return mLayoutType;
	}

	/**
	 * renderer for this WebServiceInfo object.
	 * 
	 * @param view
	 *            the view object to be rendered.
	 */
	void render(View view) {
		// Either view may be missing from the given row; that part is then skipped rather than
		// failing.
		TextView title = (TextView) view.findViewById(R.id.web_service_item_title);
		if (title != null) {
			title.setText(mServiceName);
		}
		ImageView img = (ImageView) view.findViewById(R.id.web_service_item_img);
		if (img != null) {
			img.setImageResource(mIconResourceId);
		}
	}

	/**
	 * This function will be called at the time the item of this object is clicked.
	 */
	void click() {
		DevLog.i("WebServiceInfo", "click");
		// With a null listener, a click only logs.
		if (mListener != null) {
			mListener.onClick();
		}
	}

	/**
	 * @return Id of this WebServiceInfo object.
	 */
	String getId() {
		return mId;
	}
}
