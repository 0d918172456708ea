/*
 * List adapter for a settings screen whose rows are plain strings. Each item becomes a checkable
 * text row, while position 0 and every item equal to SEPARATOR_STRING are disabled and drawn as a
 * separator row. A separator row shows the one string id given at construction, and getView reuses
 * a recycled row only when it is not a separator.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.List;

/**
 * ListViewでの1行の表示を制御するクラス.
 *
 */
public class DeviceFunctionSettingsCommonAdapter extends BaseAdapter {

    /** 文字列区切りのヘッダー用識別文字列.  */
    static final String SEPARATOR_STRING = "separator_string";
    /** LOG出力用文字列. */
    private static final String TAG = DeviceFunctionSettingsCommonAdapter.class.getSimpleName();
    /** インフレーター. */
    private final LayoutInflater mInflater;
    /** ランチャーアイテムリスト. */
    private final List<String> mListItem;
    /** セパレータ文字列id. */
    private final int mSeparatorStringId;


    /**
     * コンストラクタ.
     * @param context コンテキストオブジェクト
     * @param listItem リスト上に並べるアイテムリスト
     * @param separtorStringId セパレータ文字列id
     */
    public DeviceFunctionSettingsCommonAdapter(final Context context,
            final List<String> listItem, final int separtorStringId) {

        mInflater = LayoutInflater.from(context);
        mListItem = listItem;
        mSeparatorStringId = separtorStringId;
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
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    /**
     * SEPARATOR_STRING is a marker, not display text. Position 0 and marker items are disabled and
     * cannot be clicked; for example, with items [a, separator_string, b], only position 2 is
     * enabled.
     */
    @Override
    public boolean isEnabled(final int position) {
        // リスト0番目はヘッダーなのでFalseを返却
        return (0 != position && !SEPARATOR_STRING.equals(mListItem.get(position)));
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        DevLog.d(TAG, ": position:" + position + " convertView:" + convertView);

        // A recycled separator row is discarded and a fresh check-item row is inflated, since the
        // row type can differ between positions.
        View view = convertView;
        // 取得する行が変わるので
        // convertVeiwがセパレータの場合も再生成 (あらかじめセパレータを生成しておいてもいいかも)。
        if (view == null || view.findViewById(R.id.separator_text) != null) {
            // viewがnullもしくは、セパレータの場合。
            view = mInflater.inflate(
                    R.layout.settings_device_function_item_check, parent, false);
        }

        // Disabled positions are drawn with the separator layout and the fixed separator text,
        // whatever their item string holds; enabled ones put their item string into the checked
        // text view.
        if (!isEnabled(position)) {
            // isEnabledがfalseの場合。
            if (view.findViewById(R.id.separator_text) != null) {
                return view;
            }
            // isEnabledがfalseの場合。でもviewがセパレータじゃない場合。
            view = mInflater.inflate(
                    R.layout.settings_device_function_separator, parent, false);
            // ヘッダーの文字列を設定
            TextView separatorText = (TextView) view.findViewById(R.id.separator_text);
            if (separatorText != null) {
                separatorText.setText(mSeparatorStringId);
            }
        } else {
            // チェック用テキスト
            CheckedTextView checkedText =
                            (CheckedTextView) view.findViewById(R.id.checked_text);
            if (checkedText != null) {
                // テキストのセット.
                checkedText.setText(mListItem.get(position));
            }
        }
        return view;
    }
}
