/*
 * ListView adapter over the disc information items, which supply their own view type, layout,
 * rendering and enabled state. A null initial list is replaced by an empty one.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draratro.seconddisplay.common.log.DevLog;

import java.util.ArrayList;
import java.util.List;

public class DiscInfoAdapter extends BaseAdapter {

    private static final String TAG = DiscInfoAdapter.class.getSimpleName();

    private final LayoutInflater mInflater;

    private List<DiscInfoItemInterface> mListItem;

    public DiscInfoAdapter(Context context, List<DiscInfoItemInterface> listItem) {
        mInflater = LayoutInflater.from(context);
        mListItem = listItem;
        if (mListItem == null) {
            mListItem = new ArrayList<DiscInfoItemInterface>();
        }
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public DiscInfoItemInterface getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The item's type number must lie within 0 to getViewTypeCount() - 1 as BaseAdapter requires,
     * so adding a type means keeping DiscInfoItemType's size in step.
     */
    @Override
    public int getItemViewType(int position) {
        return mListItem.get(position).getItemViewType().getTypeNum();
    }

    @Override
    public int getViewTypeCount() {
        return DiscInfoItemType.getSize();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DevLog.d(TAG + ": position:" + position + " convertView:" + convertView + " viewType:"
                + getItem(position).getItemViewType());
        // ListView passes back only views of the same view type, so a recycled view already has
        // this item's layout.
        if (convertView == null) {
            convertView = mInflater.inflate(getItem(position).getLayout(), parent, false);
        }

        // Every bind re-renders, because a recycled view still holds the previous item's content.
        getItem(position).render(convertView);

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Non-clickable rows such as headers are disabled, so they take no selection or clicks.
        return getItem(position).isClickable();
    }

    /**
     * The list is replaced by reference, not copied.
     */
    public void updateData(List<DiscInfoItemInterface> listItem) {
        mListItem = listItem;
        notifyDataSetChanged();
    }

}
