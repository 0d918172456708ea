/*
 * Backs a device-selection ListView with a list of DeviceRecord entries, where records named by
 * the separator constants mark section headers. getView inflates a header row for those entries
 * and a device row for the rest, filling the icon, name, check mark and settings button.
 * Subclasses decide selection marking, text color, the right icon and the device type reported on
 * settings clicks. Thumbnails come from DeviceThumbnailCache with this adapter as listener, and
 * onGetDrawable redraws the list when an image arrives. Callers replace the data with updateData
 * and change the highlighted device with updateSelectedRecord.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public abstract class ConnectListAdapter extends BaseAdapter implements
        ImageUtil.GetDrawableListener {
    /**
     * Full opacity for active devices; inactive ones use 76 of 255, about 30 percent.
     */
    public static final int DEVICE_ICON_ACTIVE_ALPHA = 255;
    /**
     * ARGB text colors: alpha 0xE6 gives about 90 percent white for active names, 0x4C (76) gives
     * inactive names the same 30 percent as inactive icons, and the selected device gets an opaque
     * color.
     */
    static final int DEVICE_NAME_ACTIVE_FONTCOLOR = 0xE6FFFFFF;
    static final int DEVICE_NAME_ACTIVE_SELECTED_DEVICE_FONTCOLOR = 0xFF169BFF;
    static final int DEVICE_NAME_INACTIVE_FONTCOLOR = 0x4CFFFFFF;
    /**
     * Names given to marker records that isEnabled treats as section headers rather than devices;
     * ConnectListFragment inserts them into its list.
     */
    static final String REGISTERED_SEPARATOR = "registered_separator";
    static final String UNREGISTERED_SEPARATOR = "unregistered_separator";
    static final String DEMOPLAYER_SEPARATOR = "demoplayer_separator";
    private static final int DEVICE_ICON_INACTIVE_ALPHA = 76;
    private static final String TAG = ConnectListAdapter.class.getSimpleName();
    private final LayoutInflater mInflater;
    private final UnrClient mUnrClient;
    private final Activity mActivity;
    private final OnClickSettingsListener mListener;
    /**
     * Device passed to the subclass hooks to mark the current selection; replaced by
     * updateSelectedRecord.
     */
    private DeviceRecord mSelectedRecord;
    /**
     * Only the reference is stored, so the adapter reads the caller's list directly and any change
     * to it needs a notifyDataSetChanged.
     */
    private List<DeviceRecord> mRecordList;

    public ConnectListAdapter(Context c, UnrClient unrClient, OnClickSettingsListener listener,
            List<DeviceRecord> recordList, DeviceRecord record) {
        // The Context must be an Activity or this cast throws ClassCastException; it is used for
        // strings and thumbnail loading.
        mActivity = (Activity) c;
        mUnrClient = unrClient;
        mInflater = LayoutInflater.from(c);
        mListener = listener;
        mRecordList = recordList;
        this.mSelectedRecord = record;
    }

    public int getCount() {
        return mRecordList.size();
    }

    public Object getItem(int position) {
        return mRecordList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false makes the ListView ask isEnabled for each row, so header rows cannot be
     * clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is a device unless its record's name equals one of the three separator names.
        String separatorStr = mRecordList.get(position).getName();
        return !separatorStr.equals(REGISTERED_SEPARATOR)
                && !separatorStr.equals(DEMOPLAYER_SEPARATOR)
                && !separatorStr.equals(UNREGISTERED_SEPARATOR);
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows report IGNORE_ITEM_VIEW_TYPE so the ListView never hands them back for
        // reuse; device rows share the single default type.
        return isEnabled(position) ? super
                .getItemViewType(position)
                : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceRecord record = mRecordList.get(position);
        DevLog.d(TAG, ": getView() :" + position + " :"
                + record.getName() + " " + record.getUuid() + " active?:" + record.isActive());

        // A missing view or a recycled header view is replaced by a fresh device row, so the
        // device branch below always finds its child views.
        if ((convertView == null)
                || (convertView.findViewById(R.id.separator_text) != null)) {
            convertView = mInflater.inflate(
                    R.layout.connect_list_item, parent, false);
        }
        // Header rows are always inflated anew, since the step above leaves only device layouts
        // here; only the registered and demo-player headers get a label.
        if (!isEnabled(position)) {
            if (convertView.findViewById(R.id.separator_text) == null) {
                convertView = mInflater.inflate(R.layout.connect_list_separator,
                        parent, false);

                if (record.getName().equals(REGISTERED_SEPARATOR)) {

                    ((TextView) convertView.findViewById(R.id.separator_text))
                            .setText(mActivity.getString(
                                    R.string.IDMR_TEXT_COMMON_REGISTRATION_STRING));

                } else if (record.getName().equals(DEMOPLAYER_SEPARATOR)) {

                    ((TextView) convertView.findViewById(R.id.separator_text))
                            .setText(mActivity.getString(
                                    R.string.IDMR_TEXT_FUNCTION_DEMO_MODE_STRING));
                }
            }
        } else {
            // The subclass marks whether this row is the selected device before the shared fields
            // are filled.
            setCurrentSelectDevice(convertView, mSelectedRecord, record, mUnrClient);

            // The check mark fades with the same alpha rule as the device icon, and its visibility
            // is fixed per subclass.
            ImageView checkImage = (ImageView) convertView.findViewById(R.id.connect_check_image);
            if (record.isActive()) {
                checkImage.setAlpha(DEVICE_ICON_ACTIVE_ALPHA);
            } else {
                checkImage.setAlpha(DEVICE_ICON_INACTIVE_ALPHA);
            }

            checkImage.setVisibility(getCheckImageVisibility());

            setDeviceIcon(convertView, record);
            setDeviceName(convertView, record);
            setDeviceNameFontColor(convertView, mSelectedRecord, record, mUnrClient);
            setSettingIcon(convertView, record, position);
        }

        return convertView;
    }

    /**
     * Starts from the no-image icon so a recycled row never keeps another device's picture. Demo
     * records get a built-in image, sub devices a different one; other records with a non-empty
     * UUID ask DeviceThumbnailCache, which may return null, leaving the default icon until
     * onGetDrawable triggers a redraw.
     */
    private void setDeviceIcon(View convertView, final DeviceRecord record) {
        ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.device_image);
        deviceIcon.setImageResource(R.drawable.ic_settings_default_noimage);
        String uuid = record.getUuid();
        if (record.isDemoDevice()) {
            if (record.isSubDevice()) {
                deviceIcon.setImageResource(R.drawable.ic_settings_bravia_image);
            } else {
                deviceIcon.setImageResource(R.drawable.ic_settings_demo_player);
            }
        } else {
            if (!"".equals(uuid)) {
                Drawable drawable = DeviceThumbnailCache.getDrawable(mActivity,
                        mUnrClient, record, ConnectListAdapter.this);
                if (drawable != null) {
                    deviceIcon.setImageDrawable(drawable);
                }
            }
        }

        if (record.isActive()) {
            deviceIcon.setAlpha(DEVICE_ICON_ACTIVE_ALPHA);
        } else {
            deviceIcon.setAlpha(DEVICE_ICON_INACTIVE_ALPHA);
        }
    }

    private void setDeviceName(View convertView, DeviceRecord record) {
        TextView deviceName = (TextView) convertView
                .findViewById(R.id.connect_item_alias);
        deviceName.setText(record.getName());
    }

    /**
     * INVISIBLE rather than GONE keeps the row layout the same whether or not the icon shows. The
     * click listener is set again on each bind because rows are recycled, and it reports the
     * record bound now along with the subclass's device type.
     */
    private void setSettingIcon(View convertView, final DeviceRecord record,
            int position) {
        ImageView rightIcon = (ImageView) convertView
                .findViewById(R.id.settings);
        rightIcon.setImageResource(getRightIconImageId());
        if (needToShowSettingIcon()) {
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.INVISIBLE);
        }
        if (record.isActive()) {
            rightIcon.setAlpha(DEVICE_ICON_ACTIVE_ALPHA);
        } else {
            rightIcon.setAlpha(DEVICE_ICON_INACTIVE_ALPHA);
        }
        FrameLayout settings_frame = (FrameLayout) convertView
                .findViewById(R.id.settings_frame);
        settings_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClickSettings(getDeviceType(), record);
            }
        });
    }

    /**
     * Swaps in a new list reference and redraws; the previous list is no longer read.
     */
    void updateData(List<DeviceRecord> recordList) {
        this.mRecordList = recordList;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw; the new selection appears on the next getView, for example after
     * updateData.
     */
    void updateSelectedRecord(DeviceRecord record){
        this.mSelectedRecord = record;
    }

    /**
     * Called when a thumbnail becomes available; redrawing makes setDeviceIcon ask
     * DeviceThumbnailCache again.
     */
    @Override
    public void onGetDrawable(Drawable drawable) {
        ConnectListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Implementations style the row for the selected device; recordClient is the adapter's
     * UnrClient.
     */
    abstract void setCurrentSelectDevice(
            View convertView,
            DeviceRecord selectedDevice,
            DeviceRecord record,
            UnrClient recordClient);

    abstract void setDeviceNameFontColor(
            View convertView,
            DeviceRecord selectedDevice,
            DeviceRecord record,
            UnrClient unrClient);

    /**
     * A View visibility constant applied to the check image.
     */
    abstract int getCheckImageVisibility();

    /**
     * Drawable resource shown in the settings position on the right.
     */
    abstract int getRightIconImageId();

    /**
     * Passed to OnClickSettingsListener with each settings click.
     */
    abstract int getDeviceType();

    /**
     * Decides between VISIBLE and INVISIBLE for the settings icon.
     */
    abstract boolean needToShowSettingIcon();
}
