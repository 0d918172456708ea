package com.draratro.seconddisplay.functions.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.view.R;
import com.draratro.seconddisplay.widget.WidgetType;

import java.util.List;

/**
 * This class changes widget type List to device in order to display on the screen.
 */
public class WidgetTypeAdapter extends BaseAdapter {

    /** TAG */
    private static final String TAG = WidgetTypeAdapter.class.getSimpleName();
    /** Text array to show on the screen */
    private List<WidgetType> mListItem;
    /** Context */
    private Context mContext;
    /** Inflater to get device layout */
    private final LayoutInflater mInflater;
    /** Device information */
    private DeviceRecord mDeviceRecord;

    /**
     * Initialize Adapter.
     * @param context Context
     * @param listItem Text array to show on screen
     * @param record DeviceRecord
     */
    public WidgetTypeAdapter(Context context, List<WidgetType> listItem, DeviceRecord record) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mListItem = listItem;
        mDeviceRecord = record;
    }

    /**
     * ListView get the total number of elements.
     * @return the total number of elements
     */
    @Override
    public int getCount() {
        return mListItem.size();
    }

    /**
     * ListView element gets.
     * @param position the position of the target
     * @return Object
     */
    @Override
    public Object getItem(int position) {
        return mListItem.get(position);
    }

    /**
     * ListView gets the element ID.
     * @param position the position of the target
     * @return the element ID
     */
    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when updateData swaps the
        // list.
        return position;
    }

    /**
     * Get whether the status of the element.
     * @return true enable / false disable
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Get whether the status of the element.
     * @param position the position of the target
     * @return true enable / false disable
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * ListView view is gets.
     * @param position the position of the target
     * @param convertView the old view, not reused
     * @param parent the view to be the parent
     * @return the view of the list resource ID
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DevLog.d(TAG, ": position:" + position + " convertView:" + convertView);
        // A new row is inflated on every call and convertView is ignored, so no state from a
        // recycled row can carry over to another position, at the cost of one inflation per row
        // shown.
        View view = mInflater.inflate(R.layout.settings_device_function_widget_list_item, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.checked_text);
        if (textView != null) {
            textView.setText(mListItem.get(position).getString(mContext));
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.widget_image);
        if (imageView != null) {
            imageView.setBackgroundResource(mListItem.get(position).getDrawableId());
        }
        ImageView imageViewCheck = (ImageView) view.findViewById(R.id.enable_image);
        if (imageViewCheck != null) {
            // Only the row whose type id equals the device record's widget type id shows the check
            // mark. INVISIBLE rather than GONE keeps the image's space, so every row keeps the
            // same layout.
            if (mDeviceRecord.getWidgetTypeId() == mListItem.get(position).getTypeId()) {
                imageViewCheck.setVisibility(View.VISIBLE);
            } else {
                imageViewCheck.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    /**
     * Both the list and the record are replaced before the redraw, so the check mark is worked out
     * against the new record. Neither may be null, because getView reads both.
     */
    void updateData(List<WidgetType> listItem, DeviceRecord record) {
        mListItem = listItem;
        mDeviceRecord = record;
        notifyDataSetChanged();
    }
}
