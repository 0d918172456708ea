package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of the disc history list, in which every item supplies its own view type, layout,
 * binding and enabled state.
 */
public class DiscHistoryAdapter extends BaseAdapter {

    public DiscHistoryAdapter(Context context, List<DiscHistoryItemInterface> listItem) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DiscHistoryItemInterface getItem(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long getItemId(int position) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new UnsupportedOperationException();
    }

    public void updateData(List<DiscHistoryItemInterface> listItem) {
        throw new UnsupportedOperationException();
    }
}
