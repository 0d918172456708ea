package com.draratro.seconddisplay.functions.webservice;

import android.content.Context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		throw new UnsupportedOperationException();
	}
}
