/*
 * Adapter that turns a list of SettingsItem into settings rows. Each row shows a label taken from
 * a string resource, a value text, and an arrow whose visibility follows the item's flag. The
 * enabled flag of each item decides whether its row can be tapped. updateData swaps in a new list
 * and refreshes the view.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

public class SettingsItemAdapter extends BaseAdapter {
	private static final String TAG = SettingsItemAdapter.class.getSimpleName();
	private final LayoutInflater mInflater;
	/**
	 * The caller's list is held by reference, not copied.
	 */
	private ArrayList<SettingsItem> mListItem;

	public SettingsItemAdapter(final Context context, final ArrayList<SettingsItem> listItem) {
		mInflater = LayoutInflater.from(context);
		mListItem = listItem;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	@Override
	public Object getItem(final int position) {
		return mListItem.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Must be false so that the list view asks isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(final int position) {
		return mListItem.get(position).isEnabled;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		DevLog.d(TAG, ": position:" + position + " convertView:" + convertView);

		//No inflation if there is the view to reuse.
		View view = convertView;
		if (view == null) {
			// Inflated against the parent without attaching, so the parent's layout params apply
			// and ListView adds the row itself.
			view = mInflater.inflate(R.layout.settings_item, parent, false);
		}

		TextView itemText = (TextView) view.findViewById(R.id.setting_item);
		// stringId is used as a string resource id, not as text.
		itemText.setText(mListItem.get(position).stringId);

		TextView valueText = (TextView) view.findViewById(R.id.setting_value);
		valueText.setText(mListItem.get(position).value);

		ImageView rightArrow = (ImageView) view.findViewById(R.id.setting_right_arrow);
		if (mListItem.get(position).showRightArrow) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
			// they show one.
			rightArrow.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	/**
	 * Replaces the held list and tells the list view to redraw from it.
	 */
	public void updateData(final ArrayList<SettingsItem> listItem) {
		mListItem = listItem;
		notifyDataSetChanged();
	}
}
