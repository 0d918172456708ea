/*
 * Backs a list of shake-control rows built from plain strings, where two marker strings stand for
 * special rows: a separator row and an on/off row. getView picks the separator layout for disabled
 * rows and the item layout for all others. It then fills the layout by matching the row string
 * against the markers. The on/off row shows the record's shake setting as on or off text. Every
 * other row shows its own string, with a check image only when that string equals the one
 * ShakeControlConfig derives from the record's shake command. updateData swaps both the list and
 * the record and redraws.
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
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public class ShakeControlItemAdapter extends BaseAdapter {
    private static final String TAG = ShakeControlItemAdapter.class.getSimpleName();
    private List<String> mListItem;
    private final LayoutInflater mInflater;
    /**
     * A row holding exactly this string is drawn as a separator, and isEnabled returns false for
     * it, so it cannot be clicked.
     */
    static final String SEPARATOR_STRING = "separator_string";
    /**
     * A row holding exactly this string becomes the on/off switch row for shaking.
     */
    static final String ON_OFF_STRING = "on_off_string";
    private DeviceRecord mDeviceRecord;

    public ShakeControlItemAdapter(Context context, List<String> listItem, DeviceRecord deviceRecord) {
        mInflater = LayoutInflater.from(context);
        mListItem = listItem;
        mDeviceRecord = deviceRecord;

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
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row instead of treating every
        // row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (!SEPARATOR_STRING.equals(mListItem.get(position)));

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        DevLog.d(TAG, ": position:" + position + " convertView:" + convertView);

        // A new view is inflated on every call and convertView is not used, so a separator view
        // can never be handed back for an item row or the other way round.
        if (!isEnabled(position)) {
            view = mInflater.inflate(R.layout.settings_device_function_separator, parent, false);
        } else {
            view = mInflater.inflate(R.layout.settings_device_function_list_item, parent, false);
        }

        TextView enableText = (TextView) view.findViewById(R.id.enable_text);
        ImageView enableImage = (ImageView) view.findViewById(R.id.enable_image);

        if (ON_OFF_STRING.equals(mListItem.get(position))) {
            TextView checkedText = (TextView) view.findViewById(R.id.checked_text);
            // findViewById returns null when the inflated layout has no such view, so each lookup
            // is checked before use.
            if (checkedText != null) {
                checkedText.setText(R.string.IDMR_TEXT_SETTINGS_SWITCH_SHAKE_STRING);
            }

            if (enableText != null) {
                // The text follows the record's current shake flag, so after updateData with a
                // changed record the row flips between on and off.
                if (mDeviceRecord.isShakeEnable()) {
                    enableText.setText(R.string.IDMR_TEXT_COMMON_ON_STRING);
                } else {
                    enableText.setText(R.string.IDMR_TEXT_COMMON_OFF_STRING);
                }

                enableText.setVisibility(View.VISIBLE);
            }
        } else if (SEPARATOR_STRING.equals(mListItem.get(position))) {
            TextView separatorText = (TextView) view.findViewById(R.id.separator_text);
            if (separatorText != null) {
                separatorText.setText(R.string.IDMR_TEXT_SETTINGS_SELECT_LIST_MESSAGE_STRING);
            }
        } else {
            TextView checkedText = (TextView) view.findViewById(R.id.checked_text);
            if (checkedText != null) {
                checkedText.setText(mListItem.get(position));
            }

            if (enableText != null) {
                // The on/off text is hidden on choice rows; only the on/off row shows it.
                enableText.setVisibility(View.GONE);
            }

            if (enableImage != null) {
                // For example, if the record's shake command maps to the string "A", the row
                // holding "A" shows its check image and every other choice row hides it.
                if ((ShakeControlConfig.getInstance().getStringFromCommand(mDeviceRecord.getShakeCommand(), mDeviceRecord)).equals(mListItem.get(position))) {
                    enableImage.setVisibility(View.VISIBLE);
                } else {
                    enableImage.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    void updateData(List<String> item, DeviceRecord record) {
        mListItem = item;
        mDeviceRecord = record;
        // notifyDataSetChanged makes the ListView call getView again, so the check image and
        // on/off text follow the new record.
        notifyDataSetChanged();
    }
}
