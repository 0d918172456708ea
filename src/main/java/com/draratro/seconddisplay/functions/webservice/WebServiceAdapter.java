/*
 * Feeds a list view from a WebServiceList, using positions as ids; rows are inflated from each
 * item's layout and filled by the item itself.
 */
package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter over a WebServiceList; each row is rendered by its WebServiceInfo.
 */
class WebServiceAdapter extends BaseAdapter {
	private final Context mContext;
	private final WebServiceList mWebServiceList;

	WebServiceAdapter(Context context, WebServiceList list) {
		mContext = context;
		mWebServiceList = list;
	}

	@Override
	public int getCount() {
		return mWebServiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWebServiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row of the item's own layout, rendered by the item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebServiceInfo info = mWebServiceList.get(position);
		View view = convertView;
		// A recycled row is reused as given and only refilled. A new one is inflated with the
		// parent's layout params but not attached, since the list attaches it.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(info.getLayout(), parent, false);
		}
		info.render(view);
		return view;
	}
}
