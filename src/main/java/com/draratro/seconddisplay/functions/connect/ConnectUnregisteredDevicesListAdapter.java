/*
 * Adapter variant for unregistered devices: the check image is hidden with INVISIBLE so it keeps
 * its space, the right icon is the info image, and DEVICE_TYPE_UNREGISTERED is reported as the
 * device type.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.view.View;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public class ConnectUnregisteredDevicesListAdapter extends ConnectDevicesListAdapter {
    public ConnectUnregisteredDevicesListAdapter(Context c, UnrClient unrClient,
            OnClickSettingsListener listener, List<DeviceRecord> recordList,
            DeviceRecord record) {
        super(c, unrClient, listener, recordList, record);
    }

    @Override
    int getCheckImageVisibility(){
        return View.INVISIBLE;
    }

    @Override
    int getRightIconImageId(){
        return R.drawable.ic_selectdev_info;
    }

    @Override
    int getDeviceType(){
        return ConnectListFragment.OnDeviceSelectedListener.DEVICE_TYPE_UNREGISTERED;
    }
}
