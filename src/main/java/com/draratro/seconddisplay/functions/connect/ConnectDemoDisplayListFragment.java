/*
 * Shows three fixed demo devices as sub-devices instead of searching the network. It plugs into
 * the base list fragment through its hooks: no search, a reload button, a switch that toggles the
 * list on and off, and a device factory.
 */
package com.draratro.seconddisplay.functions.connect;

import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.view.R;

public class ConnectDemoDisplayListFragment extends ConnectDisplayListBaseFragment {

    private static final String DEMO_TV_DEVICE_1 = "BRAVIA XXX1";
    private static final String DEMO_TV_DEVICE_2 = "BRAVIA XXX2";
    private static final String DEMO_TV_DEVICE_3 = "BRAVIA XXX3";

    /**
     * createDevice turns each of these names into one record, using the name as both the display
     * name and the UUID.
     */
    private static final String[] demoDevice = {DEMO_TV_DEVICE_1,
                                               DEMO_TV_DEVICE_2,
                                               DEMO_TV_DEVICE_3};

    @Override
    boolean shouldSearch() {
        // No network search runs; the list comes only from createDevice.
        return false;
    }

    @Override
    boolean shouldShowReloadButton() {
        return true;
    }

    @Override
    void switchConnectDisplayProperty() {
        // Flips the stored enable flag first, so the branch below acts on the new state.
        final boolean isChecked = !mDeviceRecord.isSubDeviceEnable();

        mDeviceRecord.setSubDeviceEnable(isChecked);

        final TextView enableText = (TextView) mListSwitchView
                .findViewById(R.id.enable_text);
        if (isChecked) {
            updateView();
        } else {
            // Turning the switch off empties the list, stops the reload progress, clears the
            // reload button image and labels the switch as off.
            mDeviceList.clear();
            mReloadBar.hideProgress();
            mReloadBar.setImageButton(0, null);
            enableText.setText(R.string.IDMR_TEXT_COMMON_OFF_STRING);
            removeDeviceList();
        }
    }

    @Override
    void createDevice() {
        // Each record is marked active, a demo device and a sub-device. ConnectActivity treats
        // demo devices differently when logging and when choosing the connecting text.
        for (final String demoDeviceStr : demoDevice) {
            final DeviceRecord demoBravia = new DeviceRecord();
            demoBravia.setName(demoDeviceStr);
            demoBravia.setUuid(demoDeviceStr);
            demoBravia.setActive(true);
            demoBravia.setDemoDevice(true);
            demoBravia.setIsSubDevice(true);
            mDeviceList.add(demoBravia);
        }
    }
}
