/*
 * Builds the shared frame of a device-function settings screen. It sets the activity's layout and
 * fills the navigation bar with the title from a Type, the device name as subtitle and a back
 * button that finishes the activity. It then adds a non-selectable header holding the Type's
 * picture and explanation to the screen's ListView, and the caller sets its own adapter on the
 * returned list. The context must be an Activity because every method casts it. createLayout must
 * run before setNavibarHintBtn, since the bar is only found once the layout is set and initNaviBar
 * clears the right button.
 */
package com.draratro.seconddisplay.functions.settings;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

/**
 * A common class for setting Screen transition (common). 共通設定の画面遷移に関するクラス.
 */
public class DeviceFunctionSettingsCommon {
    private static final String TAG = DeviceFunctionSettingsCommon.class.getSimpleName();
    /** 説明文字列が無い場合の不正なID("int最大値"). */
    private static int INVALID_STRING_ID = Integer.MAX_VALUE;

    /**
     * Common setting screen render 共通設定画面の描画種別 .
     */
    public static enum Type {
        /** リモコン種別変更画面タイプ.  */
        REMOTE_TYPE(R.string.IDMR_TEXT_SETTINGS_TITLE_REMOTE_TYPE_STRING,
                    R.drawable.illust_funcsettings_remote,
                    R.string.IDMR_TEXT_SETTINGS_REMOTE_TYPE_MESSAGE_STRING),
        /** キーボード同期設定画面. */
        KEYBOARD_SYNC(R.string.IDMR_TEXT_SETTINGS_TITLE_KEYBOARD_SYNC_STRING,
                    R.drawable.illust_funcsettings_keyboard,
                    R.string.IDMR_TEXT_SETTINGS_SELECT_KEYBOARD_SYNC_MESSAGE_STRING),
        /** リモートパッド同期設定画面. */
        REMOTE_SYNC(R.string.IDMR_TEXT_COMMON_REMOTE_SYNC_STRING,
                    R.drawable.illust_funcsettings_free_pad,
                    R.string.IDMR_TEXT_SETTINGS_SELECT_REMOTE_SYNC_MESSAGE_STRING),
        /** シェイクでコントロール設定画面. */
        SHAKE_CONTROL(R.string.IDMR_TEXT_SETTINGS_TITLE_SHAKE_TO_CONTROL_STRING,
                    R.drawable.illust_funcsettings_shake,
                    R.string.IDMR_TEXT_SETTINGS_SHAKE_COMMAND_MESSAGE_STRING),
        /** スタンドモード設定画面. */
        FLIP_CONTROL(R.string.IDMR_TEXT_SETTINGS_TITLE_FACE_TO_CONTROL_STRING,
                    R.drawable.illust_funcsettings_flip_operation,
                    R.string.IDMR_TEXT_SETTINGS_SELECT_FACE_COMMAND_MESSAGE_STRING),
        /** ゾーンセレクト表示設定画面. */
        ZONE_SELECT(R.string.IDMR_TEXT_SETTINGS_TITLE_ZONE_SELECT_STRING,
                    R.drawable.illust_funcsettings_zone, INVALID_STRING_ID),
        /** ウィジェット表示設定画面. */
        WIDGET_TYPE(R.string.IDMR_TEXT_COMMON_WIDGET_BUTTON_SELECT_STRING,
                    R.drawable.illust_funcsettings_widget,
                    R.string.IDMR_TEXT_COMMON_SETTINGS_WIDGET_STRING),
        ;
        /** タイトルの文字列ID. */
        int mTitleStringId;
        /** ヘッダーに表示する画像のリソースID. */
        int mImageResId;
        /** ヘッダーに表示する説明の文字列ID. */
        int mExplainStringId;

        /**
         * constructor コンストラクタ.
         * @param titleStringId string ID of the title タイトル文字列ID.
         * @param imageResId resource image ID image 画像のリソースID.
         * @param explainStringId string ID of the description 説明文字列ID.
         */
        Type(final int titleStringId, final int imageResId, final int explainStringId) {
            // Each constant keeps three resource ids: initNaviBar reads the title, and createList
            // reads the image and the explanation.
            mTitleStringId = titleStringId;
            mImageResId = imageResId;
            mExplainStringId = explainStringId;
        }
    }

    /** リモコン基礎情報.  */
    private final DeviceRecord mDeviceRecord;

    /** Context objects(Activity). コンテキストオブジェクト(Activity).  */
    private final Context mContext;

    /** Type to render. 描画するType. */
    private final Type mType;

    /**
     * constructor コンストラクタ.
     * @param context context objects(Activity)  コンテキストオブジェクト(Activity)
     * @param type Type to render 描画するType.
     * @param deviceRecord remote control basic information リモコン基礎情報
     */
    public DeviceFunctionSettingsCommon(
            final Context context, final Type type, final DeviceRecord deviceRecord) {
        mContext = context;
        mType = type;
        mDeviceRecord = deviceRecord;
    }

    /**
     * Create layout. レイアウト生成.
     *
     * @return generated list リスト描画.
     */
    public ListView createLayout() {
        DevLog.d(TAG, "createLayout() called");

        // レイアウト設定後、タイトルバー生成。
        ((Activity) mContext).setContentView(R.layout.settings_device_function);
        // Runs after setContentView so that the lookups by id in initNaviBar and createList find
        // the views of the newly set layout; before it, both lookups would find nothing.
        initNaviBar();
        return createList();
    }

    /**
     * Navigation bar generation. ナビゲーションバー生成.
     */
    private void initNaviBar() {
        // Navigationバー初期設定
        NavigationBar titleBar = (NavigationBar)
                    ((Activity) mContext).findViewById(R.id.navigation_bar);
        // Nothing is configured when the layout has no navigation bar.
        if (titleBar != null) {
            titleBar.setTitle(((Activity) mContext).getString(mType.mTitleStringId));
            // Without a device record no subtitle is set.
            if (mDeviceRecord != null) {
                titleBar.setSubtitle(mDeviceRecord.getName(), mDeviceRecord.isDemoDevice());
            }
            // The back button finishes this activity.
            titleBar.setButton(NavigationBar.ButtonPlace.LEFT,
                    ((Activity) mContext).getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                    new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 現在のActivityを削除する。
                    ((Activity) mContext).finish();
                }
            });
            // The right slot starts cleared, and setNavibarHintBtn can later fill it with a help
            // button.
            titleBar.setButton(NavigationBar.ButtonPlace.RIGHT, null, null);
        }
    }

    /**
     * Set (hide) help button for navigation bar. ナビゲーションバーのヘルプボタンを表示/非表示.
     * @param type help button Type to be displayed * 表示するヘルプのType
     * @param manager  FragmentManager
     */
    public void setNavibarHintBtn(final HelpDialogFragment.HelpType type, final FragmentManager manager) {
        NavigationBar titleBar = (NavigationBar)
                    ((Activity) mContext).findViewById(R.id.navigation_bar);
        if (titleBar != null) {
            // A null type or HelpType.OTHER means no help, so the right button is cleared; any
            // other type gets the hint icon.
            if (type == null || HelpDialogFragment.HelpType.OTHER.equals(type)) {
                titleBar.setButton(NavigationBar.ButtonPlace.RIGHT, null, null);
            } else {
                titleBar.setImageButton(NavigationBar.ButtonPlace.RIGHT,
                        R.drawable.ic_navibar_hint, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // AlertDialog表示
                        HelpDialogFragment fragment = new HelpDialogFragment(type, mDeviceRecord);
                        // Each tap creates a new dialog for the captured type and device record
                        // and shows it under the tag help_dialog.
                        fragment.show(manager, "help_dialog");
                    }
                }, false);
            }
        }
    }

    /**
     * Create list views. リスト生成.
     * @return create list リスト描画.
     */
    private ListView createList() {

        // Relies on the layout set in createLayout containing a list with the id list.
        ListView listView = (ListView) ((Activity) mContext).findViewById(R.id.list);

        // Header.
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's layout params in the header layout are not
        // applied here.
        View header = inflater.inflate(R.layout.settings_device_function_common, null);

        // Image of header.
        ImageView image = (ImageView) header.findViewById(R.id.image);
        if (image != null) {
            image.setImageResource(mType.mImageResId);
        }
        // Explanation
        TextView text = (TextView) header.findViewById(R.id.text);
        // The explanation is skipped when the Type carries INVALID_STRING_ID, the
        // Integer.MAX_VALUE sentinel used by ZONE_SELECT; the text view then keeps what the layout
        // gives it.
        if (text != null && INVALID_STRING_ID != mType.mExplainStringId) {
             text.setText(mType.mExplainStringId);
        }
        // Screen without list render use.
        // リスト描画のない画面でも利用するので、フッターではなくヘッダーにする。
          listView.addHeaderView(header, null, false);

        // The header was added with isSelectable false, so it takes ListView position 0 and shifts
        // every adapter row up by one in click positions; FlipControlActivity counts on this.
        return listView;
    }
}
