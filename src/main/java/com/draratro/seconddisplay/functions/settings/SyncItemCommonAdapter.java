/*
 * Feeds a list of SettingsItem rows, each showing its name from a string resource and its value
 * text beside it; updateData swaps in a new list and asks the list view to redraw.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

/**
 * Adapter of the single on/off row of the keyboard sync and remote sync screens.
 */
public class SyncItemCommonAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<SettingsItem> mListItem;

    public SyncItemCommonAdapter(Context context, ArrayList<SettingsItem> listItem) {
        mContext = context;
        mListItem = listItem;
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when one is given and inflates a new one only otherwise, with
        // false so that the parent attaches it.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.settings_device_function_list_item, parent, false);
        }
        // The row's name, then its On or Off value.
        SettingsItem item = mListItem.get(position);
        ((TextView) view.findViewById(R.id.checked_text)).setText(item.stringId);
        TextView value = (TextView) view.findViewById(R.id.enable_text);
        value.setText(item.value);
        // Visibility is set on every bind, so the row doesn't rely on the layout's default for
        // this text.
        value.setVisibility(View.VISIBLE);
        return view;
    }

    public void updateData(ArrayList<SettingsItem> listItem) {
        // The list passed in is kept as it is, not copied, and every row is drawn again from it.
        mListItem = listItem;
        notifyDataSetChanged();
    }
}
