/*
 * Fills one row view of the device selection list from a single DeviceRecord: check image,
 * selection focus, icon, name and name color. render runs these steps in a fixed order against the
 * row view each time it is called. The item keeps the last icon ImageView so that a thumbnail
 * delivered later through onGetDrawable lands on that view. A row counts as selected when its UUID
 * matches the sub device of the selected record, not the selected record itself.
 */
package com.draratro.seconddisplay.functions.connect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.util.ImageUtil;
import com.draratro.seconddisplay.view.R;

/**
 * IDMRデバイス選択画面のリストアイテム表示担当クラス.
 * リストアイテムの状態に応じた表示を実装する.
 */
public class ConnectDeviceItem implements ImageUtil.GetDrawableListener {
    /**
     * Colors are ARGB ints. The inactive name color uses alpha 0x4C, which is 76 of 255 or about
     * 30% opacity, the same level as DEVICE_ICON_INACTIVE_ALPHA.
     */
    private static final int DEVICE_NAME_ACTIVE_FONTCOLOR = 0xE6FFFFFF;
    private static final int DEVICE_NAME_INACTIVE_FONTCOLOR = 0x4CFFFFFF;
    private static final int DEVICE_NAME_ACTIVE_SELECTED_DEVICE_FONTCOLOR = 0xFF169BFF;
    private static final int DEVICE_ICON_ACTIVE_ALPHA = 0xFF;
    private static final int DEVICE_ICON_INACTIVE_ALPHA = 0x4C;

    private Context mContext;
    private DeviceRecord mDeviceRecord;
    private UnrClient mUnrClient;
    /**
     * Icon view bound by the latest setDeviceIcon call, and the target of onGetDrawable.
     */
    private ImageView mDeviceIconView;

    /**
     * コンストラクタ.
     *
     * @param context ビュー取得するための情報
     * @param unrClient IDMRを実現するModel
     * @param deviceRecord リストアイテムのデバイスレコード
     */
    public ConnectDeviceItem(final Context context,
            final UnrClient unrClient, final DeviceRecord deviceRecord) {
        mContext = context;
        mUnrClient = unrClient;
        mDeviceRecord = deviceRecord;
    }

    /**
     * 受け取ったビューやデバイスレコードを用いて各TextViewやImageViewを設定する.
     *
     * @param convertView リストアイテムのビュー
     * @param selectedRecord アクティブなデバイスレコード
     */
    public void render(final View convertView, final DeviceRecord selectedRecord) {
        // Must run first, because it chooses the check image resource that the alpha and
        // visibility calls just below then apply to.
        setCurrentSelectDevice(convertView, selectedRecord, mDeviceRecord);
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.connect_check_image);
        if (mDeviceRecord.isActive()) {
            checkImage.setAlpha(DEVICE_ICON_ACTIVE_ALPHA);
        } else {
            checkImage.setAlpha(DEVICE_ICON_INACTIVE_ALPHA);
        }
        checkImage.setVisibility(View.VISIBLE);
        setDeviceIcon(convertView, mDeviceRecord);
        setDeviceName(convertView, mDeviceRecord);
        setDeviceNameFontColor(convertView, selectedRecord, mDeviceRecord);
    }

    private void setCurrentSelectDevice(final View convertView, final DeviceRecord selectedRecord,
            final DeviceRecord record) {
        ImageView checkImage = (ImageView) convertView.findViewById(R.id.connect_check_image);
        ImageView selectedFocus = (ImageView) convertView.findViewById(R.id.selected_item);
        DeviceRecord subDevice = null;
        if (selectedRecord != null) {
            subDevice = selectedRecord.getSubDevice();
        }
        // A null selected record, or one without a sub device, leaves the row unselected. Both
        // branches set the image and visibility because a ListView may hand back a row view last
        // used for another item.
        if (subDevice != null &&
                record.getUuid().equals(subDevice.getUuid())) {
            checkImage.setImageResource(R.drawable.ic_selectdev_list_slit_on);
            selectedFocus.setVisibility(View.VISIBLE);
        } else {
            checkImage.setImageResource(R.drawable.ic_selectdev_list_slit_off);
            selectedFocus.setVisibility(View.GONE);
        }
    }

    private void setDeviceNameFontColor(final View convertView, final DeviceRecord selectedRecord,
            final DeviceRecord record) {
        DeviceRecord subDevice = null;
        if (selectedRecord != null) {
            subDevice = selectedRecord.getSubDevice();
        }
        TextView deviceName = (TextView) convertView.findViewById(R.id.connect_item_alias);
        // Inactive non-demo devices are dimmed before the selection test, so a dimmed row gets the
        // plain dim color even if it matches the sub device.
        if (!record.isActive() && !record.isDemoDevice()) {
            deviceName.setTextColor(DEVICE_NAME_INACTIVE_FONTCOLOR);
        } else if (subDevice != null &&
                record.getUuid().equals(subDevice.getUuid())) {
            deviceName.setTextColor(DEVICE_NAME_ACTIVE_SELECTED_DEVICE_FONTCOLOR);
        } else {
            deviceName.setTextColor(DEVICE_NAME_ACTIVE_FONTCOLOR);
        }
    }

    private void setDeviceIcon(final View convertView, final DeviceRecord record) {

        ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.device_image);
        mDeviceIconView = deviceIcon;

        // Placeholder first, so a reused row does not keep another device's icon, and a device
        // with no thumbnail keeps the placeholder.
        deviceIcon.setImageResource(R.drawable.ic_settings_default_noimage);
        String uuid = record.getUuid();
        // Demo devices use bundled images and skip the thumbnail cache; a demo sub device gets a
        // different image from the demo player.
        if (record.isDemoDevice()) {
            if (record.isSubDevice()) {
                deviceIcon.setImageResource(R.drawable.ic_settings_bravia_image);
            } else {
                deviceIcon.setImageResource(R.drawable.ic_settings_demo_player);
            }
        } else if (!"".equals(uuid)) {
            Drawable drawable = DeviceThumbnailCache.getDrawable(
                    mContext, mUnrClient, record, this);
            if (drawable != null) {
                deviceIcon.setImageDrawable(drawable);
            }
        }
        if (record.isActive()) {
            deviceIcon.setAlpha(DEVICE_ICON_ACTIVE_ALPHA);
        } else {
            deviceIcon.setAlpha(DEVICE_ICON_INACTIVE_ALPHA);
        }
    }

    private void setDeviceName(final View convertView, final DeviceRecord record) {
        TextView deviceName = (TextView) convertView.findViewById(R.id.connect_item_alias);
        deviceName.setText(record.getName());
    }

    @Override
    public void onGetDrawable(final Drawable drawable) {
        // Applies to whichever icon view the most recent render bound; if render has not run yet,
        // nothing happens.
        if (mDeviceIconView != null) {
            mDeviceIconView.setImageDrawable(drawable);
        }
    }
}
