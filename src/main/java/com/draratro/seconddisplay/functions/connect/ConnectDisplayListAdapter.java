/*
 * Row rendering for the connected-display list (device type 0). A row counts as selected when its
 * UUID matches the parent's sub device: it gets the "on" check image, the focus overlay and light
 * blue text. Inactive non-demo rows are drawn in the inactive colour, and the settings icon is
 * hidden while the check image stays visible.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public class ConnectDisplayListAdapter extends ConnectListAdapter {

    public ConnectDisplayListAdapter(Context context, UnrClient unrClient,
            OnClickSettingsListener onClickSettingsListener, List<DeviceRecord> deviceList,
            DeviceRecord selectedDeviceRecord) {
        super(context, unrClient, onClickSettingsListener, deviceList, selectedDeviceRecord);
    }

    @Override
    int getDeviceType() {
        // Type 0 matches the value ConnectDisplayListActivity.onDeviceSelected treats as a
        // connected display.
        return 0;
    }

    @Override
    void setCurrentSelectDevice(View convertView, DeviceRecord parent,
            DeviceRecord deviceRecord, UnrClient client) {
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.connect_check_image);
        ImageView selectedFocus = (ImageView) convertView.findViewById(R.id.selected_item);

        DeviceRecord subDevice = null;
        if (parent != null) {
            subDevice = parent.getSubDevice();
        }

        // Compared by UUID, not by reference; a null parent or a missing sub device leaves every
        // row unchecked.
        if (subDevice != null && deviceRecord.getUuid().equals(subDevice.getUuid())) {
            checkImage.setImageResource(R.drawable.ic_selectdev_list_slit_on);
            selectedFocus.setVisibility(View.VISIBLE);
        } else {
            checkImage.setImageResource(R.drawable.ic_selectdev_list_slit_off);
            selectedFocus.setVisibility(View.GONE);
        }
    }

    @Override
    int getRightIconImageId() {
        return R.drawable.ic_selectdev_setting;
    }

    @Override
    boolean needToShowSettingIcon() {
        // No settings icon here, even though a right-icon drawable is still supplied.
        return false;
    }

    @Override
    int getCheckImageVisibility() {
        return View.VISIBLE;
    }

    @Override
    void setDeviceNameFontColor(View convertView, DeviceRecord parent,
            DeviceRecord deviceRecord, UnrClient client) {
        DeviceRecord subDevice = null;
        if (parent != null) {
            subDevice = parent.getSubDevice();
        }

        TextView deviceName = (TextView) convertView.findViewById(R.id.connect_item_alias);

        // The inactive check runs first, so an inactive, non-demo row stays in the inactive colour
        // even when it is the selected sub device.
        if (!deviceRecord.isActive() && !deviceRecord.isDemoDevice()) {
            deviceName.setTextColor(DEVICE_NAME_INACTIVE_FONTCOLOR); // light white color
        } else if (subDevice != null && deviceRecord.getUuid().equals(subDevice.getUuid())) {
            deviceName.setTextColor(DEVICE_NAME_ACTIVE_SELECTED_DEVICE_FONTCOLOR); // light blue color
        } else {
            deviceName.setTextColor(DEVICE_NAME_ACTIVE_FONTCOLOR); // white color
        }
    }
}
