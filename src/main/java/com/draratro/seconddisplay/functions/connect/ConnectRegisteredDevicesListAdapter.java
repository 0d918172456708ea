/*
 * Adapter variant for registered devices: rows show the check image, use the settings icon on the
 * right and report DEVICE_TYPE_REGISTERED as their device type. The constructor passes its
 * arguments unchanged to ConnectDevicesListAdapter.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.view.View;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public class ConnectRegisteredDevicesListAdapter extends ConnectDevicesListAdapter {
    public ConnectRegisteredDevicesListAdapter(Context c, UnrClient unrClient,
            OnClickSettingsListener listener, List<DeviceRecord> recordList,
            DeviceRecord record) {
        super(c, unrClient, listener, recordList, record);
    }

    @Override
    int getCheckImageVisibility() {
        return View.VISIBLE;
    }

    @Override
    int getRightIconImageId() {
        return R.drawable.ic_selectdev_setting;
    }

    @Override
    int getDeviceType() {
        return ConnectListFragment.OnDeviceSelectedListener.DEVICE_TYPE_REGISTERED;
    }
}
