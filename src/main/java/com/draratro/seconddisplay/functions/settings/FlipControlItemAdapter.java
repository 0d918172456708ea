/*
 * Draws the rows of the flip-control settings list from strings in which two marker values stand
 * for special rows. ON_OFF_STRING becomes the flip-control title with ON or OFF from the device
 * record, and SEPARATOR_STRING becomes a disabled heading. Any other string becomes a command row
 * whose check image shows only when it matches the command stored in the record.
 * FlipControlActivity swaps in a new list and record through updateData after each change, which
 * redraws the list.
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

/**
 * ListViewでの1行の表示を制御するクラス.
 *
 */
public class FlipControlItemAdapter extends BaseAdapter {

    /** On/Off設定項目の識別文字列.  */
    static final String ON_OFF_STRING = "on_off_string";
    /** 設定リスト項目の文字列区切りのヘッダー用識別文字列. */
    static final String SEPARATOR_STRING = "separator_string";
    /** LOG出力用文字列. */
    private static final String TAG = FlipControlItemAdapter.class.getSimpleName();
    /** インフレーター. */
    private final LayoutInflater mInflater;
    /** ランチャーアイテムリスト. */
    private List<String> mListItem;
    /** リモコン基礎情報. */
    private DeviceRecord mDeviceRecord;


    /**
     * コンストラクタ.
     * @param context コンテキストオブジェクト
     * @param listItem リスト上に並べるアイテムリスト
     * @param device リモコン基礎情報
     */
    public FlipControlItemAdapter(final Context context,
            final List<String> listItem, final DeviceRecord device) {

        mInflater = LayoutInflater.from(context);
        mListItem = listItem;
        mDeviceRecord = device;
    }

    @Override
    public int getCount() {
        return mListItem.size();
    }

    @Override
    public Object getItem(final int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only SEPARATOR_STRING rows are disabled; unlike DeviceFunctionSettingsCommonAdapter,
     * position 0 stays enabled, because here it holds the ON_OFF_STRING row and the screen header
     * is a ListView header outside this list.
     */
    @Override
    public boolean isEnabled(final int position) {
        // セパレータ以外有効
        return !SEPARATOR_STRING.equals(mListItem.get(position));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        DevLog.d(TAG, ": position:" + position + " convertView:" + convertView);

        // convertView is ignored and a new row is inflated on each call, so a recycled view of the
        // other layout is never reused.
        View view = null;
        if (!isEnabled(position)) {
            // 設定一覧文字列の場合。
            view = mInflater.inflate(
                    R.layout.settings_device_function_separator, parent, false);
        } else {
            // 設定項目・マクロ用のViewを生成。
            // 設定項目・マクロでの表示変更で、1行表示のテキスト部分が異なるので
            // レイアウトに設定したidで各ViewにTextを設定する。
            view = mInflater.inflate(
                    R.layout.settings_device_function_list_item, parent, false);
        }

        // Looked up in whichever layout was inflated; an id the layout lacks gives null, which the
        // checks below allow.
        TextView enableText = (TextView) view.findViewById(R.id.enable_text);
        ImageView enableImage =
                (ImageView) view.findViewById(R.id.enable_image);

        // The ON_OFF_STRING marker is never shown as text; the row gets the flip-control title
        // from a resource instead.
        if (ON_OFF_STRING.equals(mListItem.get(position))) {
            // 個別設定.
            // チェック用テキスト
            TextView checkedText =
                            (TextView) view.findViewById(R.id.checked_text);
            if (checkedText != null) {
                // テキストのセット.
                checkedText.setText(
                        R.string.IDMR_TEXT_SETTINGS_TITLE_FACE_TO_CONTROL_STRING);
            }
            // ON or OFF follows isFlipEnable of the record last given to the constructor or
            // updateData.
            if (enableText != null) {
                // 有効フラグがONの場合はON、それ以外はOFF
                if (mDeviceRecord.isFlipEnable()) {
                    enableText.setText(R.string.IDMR_TEXT_COMMON_ON_STRING);
                } else {
                    enableText.setText(R.string.IDMR_TEXT_COMMON_OFF_STRING);
                }
                // 表示にする
                enableText.setVisibility(View.VISIBLE);
            }
        } else if (SEPARATOR_STRING.equals(mListItem.get(position))) {
            // 設定一覧
            // ヘッダー用
            TextView separatorText = (TextView) view.findViewById(R.id.separator_text);
            if (separatorText != null) {
                separatorText.setText(R.string.IDMR_TEXT_SETTINGS_SELECT_LIST_MESSAGE_STRING);
            }
        } else  {
            // 設定一覧
            // チェック用テキスト
            TextView checkedText =
                            (TextView) view.findViewById(R.id.checked_text);
            if (checkedText != null) {
                // テキストのセット.
                checkedText.setText(mListItem.get(position));
            }
            // Command rows hide the ON/OFF text because the check image marks the selection
            // instead.
            if (enableText != null) {
                // Disable by Gone.
                // チェックマーク表示に置き換えるので、非表示にする
                enableText.setVisibility(View.GONE);
            }

            // The stored command is turned into its label and compared with this row's label, so
            // the image appears on each row whose label equals it and is hidden on the rest.
            if (enableImage != null) {
                // 選択済みの場合だけImageViewを表示する。
                if (FlipControlConfig.getInstance()
                    .getStringFromCommand(
                            mDeviceRecord.getFlipCommand(), mDeviceRecord)
                    .equals(mListItem.get(position))) {
                    // Show after selection.
                    // 選択済みなので表示。
                    enableImage.setVisibility(View.VISIBLE);
                } else {
                    // Gone before selection.
                    // 未選択なので非表示。
                    enableImage.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * データ（表示リスト項目とDeviceRecord）を更新し画面リロード.
     * @param listItem 表示させるリスト項目
     * @param device リモコン毎の設定値を保持するDeviceRecord
     */
    void updateData(final List<String> listItem, final DeviceRecord device) {
        mListItem = listItem;
        mDeviceRecord = device;
        // notifyDataSetChanged makes the ListView call getView again, redrawing the ON/OFF text
        // and the check marks from the new record.
        notifyDataSetChanged();
    }
}
