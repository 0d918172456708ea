package com.draratro.seconddisplay.functions.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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
        throw new UnsupportedOperationException();
    }

    public void updateData(ArrayList<SettingsItem> listItem) {
        mListItem = listItem;
        notifyDataSetChanged();
    }
}
