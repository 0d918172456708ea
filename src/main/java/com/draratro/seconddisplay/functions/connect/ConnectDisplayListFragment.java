/*
 * Real (non-demo) variant of the connected-display screen. Rows come from all stored records with
 * TV model names, each marked active. The header switch flips the main record's sub-device flag,
 * then either redraws and searches or cancels the search and clears the rows.
 */
package com.draratro.seconddisplay.functions.connect;

import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public class ConnectDisplayListFragment extends ConnectDisplayListBaseFragment {
    @Override
    void switchConnectDisplayProperty() {
        int nextDisplayStatus = 0;

        // Any running search is cancelled before the toggle, and again on the off path below.
        mIsSearchCanceled = mUnrClient.cancelSearchDevices();

        boolean isCurrentSubDeviceEnable = mDeviceRecord.isSubDeviceEnable();

        // Toggle: currently on gives status 0 (off), currently off gives 1 (on).
        nextDisplayStatus	=	!isCurrentSubDeviceEnable ? 1 : 0;
        mDeviceRecord.setSubDeviceEnable(nextDisplayStatus == 1 ? true : false);

        TextView enableText = (TextView)(mListSwitchView.findViewById(R.id.enable_text));

        if(nextDisplayStatus == 1) {
            updateView();
        } else {
            // The off path clears the list and removes rows directly instead of calling
            // updateView, so no new search starts.
            mIsSearchCanceled = mUnrClient.cancelSearchDevices();
            mDeviceList.clear();
            mReloadBar.hideProgress();
            mReloadBar.setImageButton(0, null);
            enableText.setText(R.string.IDMR_TEXT_COMMON_OFF_STRING);

            removeDeviceList();
        }
    }

    @Override
    void createDevice() {
        List<DeviceRecord> deviceList=  mUnrClient.getDeviceRecords();
        for (DeviceRecord record : deviceList) {
            // Non-TV records are skipped; each kept record is marked active so the adapter draws
            // it in the active colour.
            if (DeviceConfig.isTvDdModelName(record.getDDModelName())) {
                record.setActive(true);
                mDeviceList.add(record);
            }
        }
    }

    @Override
    boolean shouldShowReloadButton() {
        // The reload button appears only while the sub-device feature is on.
        return mDeviceRecord != null && mDeviceRecord.isSubDeviceEnable();
    }

    @Override
    boolean shouldSearch() {
        return true;
    }
}
