/*
 * Feeds a list view from a list of DiscHistoryItemInterface rows. Every per-row decision is left
 * to the item: its view type (the ordinal of its DiscHistoryItemType), its layout, its binding and
 * whether it is enabled. The adapter itself only counts rows, inflates when no view is recycled
 * and swaps the whole list on updateData.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of the disc history list, in which every item supplies its own view type, layout,
 * binding and enabled state.
 */
public class DiscHistoryAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;

    /**
     * The caller's list is kept, not copied, so changes to it show only after
     * notifyDataSetChanged, as updateData does.
     */
    private List<DiscHistoryItemInterface> mListItem;

    public DiscHistoryAdapter(Context context, List<DiscHistoryItemInterface> listItem) {
        mInflater = LayoutInflater.from(context);
        mListItem = listItem;
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public DiscHistoryItemInterface getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place, not the row, across
        // updateData.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An ordinal from 0 to 3, inside the range getViewTypeCount declares, as the list view
        // requires.
        return getItem(position).getItemViewType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Four, one per DiscHistoryItemType; a new constant there raises it.
        return DiscHistoryItemType.values().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view only comes back for the same view type, so it has this item's layout.
        if (convertView == null) {
            convertView = mInflater.inflate(getItem(position).getLayout(), parent, false);
        }
        // Bound every time, whether newly inflated or recycled, so render must set every part of
        // the view it uses.
        getItem(position).render(convertView);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isClickable();
    }

    public void updateData(List<DiscHistoryItemInterface> listItem) {
        mListItem = listItem;
        notifyDataSetChanged();
    }
}
