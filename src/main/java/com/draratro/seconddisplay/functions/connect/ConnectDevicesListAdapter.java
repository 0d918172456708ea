/*
 * Row rendering shared by the device list adapters. A row is marked selected when its own UUID
 * equals the selected record's UUID, and the settings gear is reported as needed for every row.
 * The class is abstract, so the lists use concrete subclasses of it.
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

/**
 * デバイス一覧のリストアイテムを表示する抽象クラス.
 * 表示設定の歯車ボタンは常に表示する.
 */
public abstract class ConnectDevicesListAdapter extends ConnectListAdapter {

    /**
     * コンストラクタ.
     *
     * @param context ビュー取得するための情報
     * @param unrClient IDMRを実現するModel
     * @param listener 歯車ボタンを押した時のイベント
     * @param data リストビューの内容に表示するデバイスレコードの集合
     * @param selectedRecord 選択中のデバイスレコード
     */
    public ConnectDevicesListAdapter(final Context context, final UnrClient unrClient,
            final OnClickSettingsListener listener, final List<DeviceRecord> data,
            final DeviceRecord selectedRecord) {
        super(context, unrClient, listener, data, selectedRecord);
    }

    @Override
    void setCurrentSelectDevice(final View convertView, final DeviceRecord selectedRecord,
            final DeviceRecord record, final UnrClient unrClient) {
        // Compares against selectedRecord itself, unlike ConnectDeviceItem, which compares against
        // its sub device. A null selectedRecord leaves every row unselected, and both branches
        // reset the image and the focus because row views are reused.
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.connect_check_image);
        ImageView selectedFocus = (ImageView) convertView.findViewById(R.id.selected_item);
        if (selectedRecord != null &&
                record.getUuid().equals(selectedRecord.getUuid())) {
            checkImage.setImageResource(R.drawable.ic_selectdev_list_slit_on);
            selectedFocus.setVisibility(View.VISIBLE);
        } else {
            checkImage.setImageResource(R.drawable.ic_selectdev_list_slit_off);
            selectedFocus.setVisibility(View.GONE);
        }
    }

    @Override
    void setDeviceNameFontColor(final View convertView, final DeviceRecord selectedRecord,
            final DeviceRecord record, final UnrClient unrClient) {
        TextView deviceName = (TextView) convertView.findViewById(R.id.connect_item_alias);
        // The order matters: an inactive non-demo row stays dimmed even when it is the selected
        // one, and demo rows are never dimmed here.
        if (!record.isActive() && !record.isDemoDevice()) {
            deviceName.setTextColor(DEVICE_NAME_INACTIVE_FONTCOLOR);
        } else if (selectedRecord != null &&
                record.getUuid().equals(selectedRecord.getUuid())) {
            deviceName.setTextColor(DEVICE_NAME_ACTIVE_SELECTED_DEVICE_FONTCOLOR);
        } else {
            deviceName.setTextColor(DEVICE_NAME_ACTIVE_FONTCOLOR);
        }
    }

    /**
     * 表示設定ボタンの表示判定.
     *
     * @return 常にtrue
     */
    @Override
    boolean needToShowSettingIcon() {
        // The gear does not depend on the record or on the selection.
        return true;
    }

}
