/*
 * Supplies FunctionList entries to a list or grid view, showing each item's title and icon in rows
 * inflated from the given layout. Rows are recycled through a tagged ViewHolder, and the optional
 * listener is told about each freshly inflated row so the caller can adjust it. Item ids are
 * simply positions.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

class FunctionAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final FunctionList mFunctionList;
    private final int mLayoutResId;
    private final ViewInflateListener mInflateListener;

    FunctionAdapter(final Context context, final FunctionList list,
            int layoutResId, final ViewInflateListener listener) {
        mInflater = LayoutInflater.from(context);
        mFunctionList = list;
        mLayoutResId = layoutResId;
        mInflateListener = listener;
    }

    @Override
    public int getCount() {
        return mFunctionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFunctionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Passing the parent with attachToRoot false applies its layout params while leaving
            // the attaching to the adapter view; only these new rows reach the inflate listener,
            // not recycled ones.
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.function_item_title);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.function_item_icon);
            convertView.setTag(holder);
            if (mInflateListener != null) {
                mInflateListener.onInflateView(convertView);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Title and icon are rebound on every call because a recycled row still shows the item it
        // last held.
        holder.titleView.setText(mFunctionList.get(position).getTitle());
        holder.iconView.setImageDrawable(mFunctionList.get(position).getIcon());

        return convertView;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }

    public interface ViewInflateListener {
        void onInflateView(View convertView);
    }
}
