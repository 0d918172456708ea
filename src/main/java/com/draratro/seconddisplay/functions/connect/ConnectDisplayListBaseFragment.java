/*
 * Builds the connected-display screen: a header switch row that turns the main record's sub-device
 * feature on or off, plus device rows inflated by hand into a LinearLayout, which is why
 * getListAdapter returns null. updateView starts a fresh list, fills it through the subclass's
 * createDevice and wires the switch to switchConnectDisplayProperty once. It starts a search when
 * the feature is on and shouldSearch allows, then redraws the rows. Tapping a row sets that device
 * as the main record's sub device and reports type 0 to the listener.
 */
package com.draratro.seconddisplay.functions.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;

abstract public class ConnectDisplayListBaseFragment extends ConnectListFragment {
    private static final String TAG = ConnectDisplayListBaseFragment.class.getSimpleName();

    public static final String RESULT_SETTING_CHANGED = "changed_display_settings";
    private static final int HEADER_PADDING_TOP_DIP = 10;
    private static final int HEADER_PADDING_BOTTOM_DIP = 14;

    View mListSwitchView;
    LinearLayout mListLayout;

    abstract void switchConnectDisplayProperty();
    abstract void createDevice();
    abstract boolean shouldSearch();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreateView()");

        // The inflated view is kept across calls; on reuse it is detached from its old parent
        // first, since a view can have only one parent. Device search is cancelled only on first
        // inflation.
        if (mView == null) {
            mView = inflater.inflate(getLayoutId(), container, false);
            mUnrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
            mIsSearchCanceled = mUnrClient.cancelSearchDevices();
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            parent.removeView(mView);
        }

        hideReloadBar(mView);
        return mView;
    }

    /**
     * Rebuilds every row from mDeviceList on each call; if the layout has not been found yet,
     * nothing is drawn.
     */
    private void createDeviceListView() {
        if(mListLayout != null) {
            mListLayout.removeAllViews();

            for (final DeviceRecord record : this.mDeviceList) {
                View deviceItemView = getActivity().getLayoutInflater().inflate(R.layout.connectdisplay_list_item, null);
                ConnectDeviceItem item = new ConnectDeviceItem(getActivity(), mUnrClient, record);

                if (deviceItemView != null) {
                    // The client's current device is passed to render so the item can mark its
                    // state against it.
                    DeviceRecord selectedRecord = mUnrClient.getCurrentDeviceRecord();
                    item.render(deviceItemView, selectedRecord);
                    deviceItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sub device is set before the listener runs, so the activity
                            // already sees the choice whichever branch it takes.
                            ConnectDisplayListBaseFragment.this.mDeviceRecord.setSubDevice(record);
                            ConnectDisplayListBaseFragment.this.mListener.onDeviceSelected(0, record);
                        }
                    });
                    mListLayout.addView(deviceItemView);
                }
            }
        }
    }

    void removeDeviceList() {
        if(mListLayout != null) {
            mListLayout.removeAllViews();
        }
    }

    @Override
    void update(DeviceRecord deviceRecord, boolean isResultOK) {
    }

    @Override
    ConnectListAdapter getListAdapter() {
        return null;
    }

    @Override
    void updateView() {
        // A new list on every call drops rows from the previous update before createDevice refills
        // it.
        mDeviceList = new ArrayList<DeviceRecord>();

        createDevice();

        // Views are looked up in the activity's layout and cached; the switch listener is attached
        // only on the first call.
        if(mListLayout == null) {
            mListLayout = (LinearLayout)(getActivity().findViewById(R.id.registerd_list));
        }

        if(mListSwitchView == null) {
            mListSwitchView = getActivity().findViewById(R.id.switch_list_item);
            mListSwitchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevLog.i(TAG, "Connect Swithc Click");
                    switchConnectDisplayProperty();
                }
            });
        }

        TextView title = (TextView) mListSwitchView.findViewById(R.id.checked_text);
        title.setText(R.string.IDMR_TEXT_COMMON_CONNECTED_DISPLAY_STRING);

        final TextView enableText = (TextView)(mListSwitchView.findViewById(R.id.enable_text));

        // When on, the progress indicator shows while searching; when off, the list is cleared so
        // no rows are drawn.
        if(mDeviceRecord != null && mDeviceRecord.isSubDeviceEnable()){
            mReloadBar.showProgress();
            mReloadBar.setImageButton(0, null);
            enableText.setText(R.string.IDMR_TEXT_COMMON_ON_STRING);
            if (shouldSearch()) {
                searchDevice();
            }
        } else {
            mDeviceList.clear();
            mReloadBar.hideProgress();
            mReloadBar.setImageButton(0, null);
            enableText.setText(R.string.IDMR_TEXT_COMMON_OFF_STRING);
        }

        mListSwitchView.setPadding(0, dipToPixel(HEADER_PADDING_TOP_DIP), 0, dipToPixel(HEADER_PADDING_BOTTOM_DIP));
        createDeviceListView();

        // Without a search, the end-of-search handling runs right away instead of waiting for
        // results.
        if (!shouldSearch()) {
            onSearchDeviceFinish();
        }
    }

    @Override
    boolean shouldShowDevice(DeviceRecord deviceRecord) {
        // Only records whose DD model name counts as a TV are shown.
        return DeviceConfig.isTvDdModelName(deviceRecord.getDDModelName());
    }

    @Override
    DeviceRecord getDeviceRecord() {
        return StoreCommonInfo.getDeviceRecord();
    }

    @Override
    int getNavbarTitleStringId() {
        return R.string.IDMR_TEXT_COMMON_CONNECTED_DISPLAY_STRING;
    }

    @Override
    void onItemClick(int position) {
    }

    @Override
    void setDemoPlayerBar() {
        mDemoPlayerBar = (DemoPlayerBar) getActivity().findViewById(R.id.demoplayer_bar);
        mDemoPlayerBar.setVisibility(View.GONE);
    }

    @Override
    void setTitleBarLeftButton() {
        setTitleBarButton(NavigationBar.ButtonPlace.LEFT, ConnectListFragment.TitleButtonType.BACK, false);
    }

    /**
     * Rounds to the nearest pixel: 10 dip at density 1.5 gives 15.5, truncated to 15; at density
     * 2.0 it gives 20.
     */
    private int dipToPixel(int dip) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    @Override
    int getLayoutId() {
        return R.layout.connectdisplay_fragment;
    }
}
