/*
 * Device selection screen with two pages in a ViewFlipper: registered devices ending in a footer
 * row, and devices found by a search. updateView rebuilds the registered list from UnrClient,
 * empties the found list and calls searchDevice. Records passed to updateUnregisteredDeviceList
 * are appended to the found list on the UI thread. Tapping the footer flips to the found page, and
 * the back key or the device button listener flips back. mDeviceListType records which page is
 * showing and drives the bar setup, the back handling and the not-found dialog. Device taps on
 * either page go to mListener.onDeviceSelected with a registered or unregistered type.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.util.dialog.NetworkSettingConfirmationDialog;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * IDMRデバイス選択画面の一覧画面を表示するフラグメントの実装.
 * IDMRデバイス選択画面の一覧画面から新しいデバイスを検索する一覧画面への画面切替を実装する.
 */
public class ConnectDevicesListFragment extends ConnectListFragment {
    private static final String TAG = ConnectDevicesListFragment.class.getSimpleName();
    private ConnectListAdapter mListAdapter;
    private ConnectListAdapter mUnregisteredDeviceListAdapter;
    private List<DeviceRecord> mUnregisteredDeviceList;
    private ListView mUnregisteredListView;
    private ViewFlipper mViewFlipper;
    private View mListFooterView;
    /**
     * Records which flipper page is showing; onCreate starts it at REGISTERD.
     */
    private enum DeviceListType {
        REGISTERD,
        UNREGISTERD;
    };
    private DeviceListType mDeviceListType;
    private AnimationSetter mAnimationSetter;

    /**
     * The host activity, cast in onAttach; it is told when no network interface can be selected.
     */
    NetworkSettingConfirmationDialog.OnNetworkInterfaceUpdateListener mNetworkInterfaceUpdateListener;

    /**
     * NetworkInterfaceManagerの選択処理インターフェースが実装されているか確認.
     *
     * @param activity OnNetworkInterfaceUpdateListenerを実装しているアクティビティ
     */
    void setOnNetworkInterfaceUpdateListener (Activity activity) {
        DevLog.i(TAG, "set listener");
        try {
            mNetworkInterfaceUpdateListener = (NetworkSettingConfirmationDialog.OnNetworkInterfaceUpdateListener)activity;
        } catch (final ClassCastException e) {
            // Rethrows with a message that names the activity, so a host lacking the interface
            // fails at attach time with a clear cause.
            throw new ClassCastException(activity.toString()
                    + " must implement OnNetworkInterfaceUpdateListener");
        }
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        setOnNetworkInterfaceUpdateListener(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.l(TAG, "onCreate");

        mDeviceListType = DeviceListType.REGISTERD;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreateView");

        // The inflated view is kept for the fragment's lifetime, so listeners, adapters and the
        // current flipper page survive view re-creation; setup runs only the first time.
        if (mView == null) {
            mAnimationSetter = createAnimationSetter();

            DevLog.l(TAG, "create mView");
            mView = inflater.inflate(R.layout.connect_fragment, container, false);

            mViewFlipper = (ViewFlipper) mView.findViewById(R.id.connect_flipper);

            mListView = (ListView) mView.findViewById(R.id.registerd_list);
            mListView.setOnItemClickListener(this);

            mUnregisteredListView = (ListView) mView.findViewById(R.id.unregisterd_list);
            mUnregisteredListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View v, final int position,
                        final long id) {
                    DevLog.d(TAG, ": onItemClick() called position:" + position);
                    // Stops any running search before passing the pick on, and stores the result
                    // in mIsSearchCanceled.
                    mIsSearchCanceled = mUnrClient.cancelSearchDevices();
                    onUnregisterdDeviceListItemClick(position);
                }
            });

            mUnrClient = ((MediaRemote)getActivity().getApplication()).getUnrClient();
            // Cancels any search still running when the view is first built.
            mIsSearchCanceled = mUnrClient.cancelSearchDevices();
        } else {
            // A reused view may still be attached to its previous container, and an Android view
            // can have only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup)mView.getParent();
            parent.removeView(mView);
        }

        return mView;
    }

    /**
     * AnimationSetterインスタンスを生成する.
     *
     * @return 生成したインスタンス
     */
    private AnimationSetter createAnimationSetter() {
        return new AnimationSetter(getActivity());
    }

    /**
     * 画面描画処理.
     * 登録済みデバイスリスト部分の画面描画.
     * 検索結果の新規デバイスリスト部分の画面描画.
     */
    @Override
    void updateView() {
        // Set registered list.
        List<DeviceRecord> deviceList = mUnrClient.getDeviceRecords();
        // Counts every record, demo ones included, whereas mDeviceList below leaves demo devices
        // out.
        mRegisteredDeviceSize = deviceList.size();
        mDeviceList = new ArrayList<DeviceRecord>();
        for (DeviceRecord record : deviceList) {
            // Demo devices are kept out of the registered list and marked active. Each listed
            // device starts inactive.
            if (record.isDemoDevice()) {
                record.setActive(true);
            } else {
                mDeviceList.add(record);
                record.setActive(false);
            }
        }

        // The footer is inflated once and reused on later refreshes.
        if (mListFooterView == null) {
            LayoutInflater inflator = (LayoutInflater)getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListFooterView = inflator.inflate(R.layout.connect_list_footer, null);
        }

        // Set unregistered listview.
        mUnregisteredDeviceList = new ArrayList<DeviceRecord>();
        // A new empty found list is made before searchDevice runs, so found devices from earlier
        // refreshes are not carried over.
        searchDevice();
        if (mListAdapter == null) {
            // The footer is added once, together with the first adapter. It sits at position
            // mDeviceList.size(), which onItemClick relies on.
            mListView.addFooterView(mListFooterView, null, true); // footer part
            mListAdapter = new ConnectRegisteredDevicesListAdapter(
                    getActivity(), mUnrClient, (ConnectActivity)getActivity(),
                    mDeviceList, mUnrClient.getCurrentDeviceRecord());
            mListView.setAdapter(mListAdapter);
        } else {
            // Later refreshes reuse the adapters, passing the current device first and then the
            // new list.
            mListAdapter.updateSelectedRecord(mUnrClient.getCurrentDeviceRecord());
            mListAdapter.updateData(mDeviceList);
        }

        if (mUnregisteredDeviceListAdapter == null) {
            mUnregisteredDeviceListAdapter = new ConnectUnregisteredDevicesListAdapter(
                    getActivity(), mUnrClient, (ConnectActivity)getActivity(),
                    mUnregisteredDeviceList,
                    mUnrClient.getCurrentDeviceRecord());
            mUnregisteredListView.setAdapter(mUnregisteredDeviceListAdapter);
        } else {
            mUnregisteredDeviceListAdapter.updateSelectedRecord(mUnrClient.getCurrentDeviceRecord());
            mUnregisteredDeviceListAdapter.updateData(mUnregisteredDeviceList);
        }
    }

    /**
     * リロードボタンの表示判定.
     *
     * @return 常に表示
     */
    @Override
    boolean shouldShowReloadButton() {
        return true;
    }

    /**
     * DeviceRecordの表示判定.
     *
     * @return 常に表示
     */
    @Override
    boolean shouldShowDevice(DeviceRecord record) {
        return true;
    }

    /**
     * 現在アクティブなデバイスを取得する.
     *
     * @return アクティブなデバイスレコード
     */
    @Override
    DeviceRecord getDeviceRecord() {
        return mUnrClient.getCurrentDeviceRecord();
    }

    /**
     * Connect画面のタイトル名.
     *
     * @return タイトル名
     */
    @Override
    int getNavbarTitleStringId() {
        return R.string.IDMR_TEXT_COMMON_DEVICE_STRING;
    }

    @Override
    ConnectListAdapter getListAdapter() {
        return mListAdapter;
    }

    /**
     * Listイベント処理.
     * フッターを押した場合、新規デバイス追加リストの画面へ画面を切り替える.
     * デバイスアイテムを押した場合、リスナにイベントを伝達する.
     *
     * @param position 押されたアイテム
     */
    @Override
    void onItemClick(final int position) {
        // A position equal to the list size is the footer. For example, with 3 registered devices,
        // positions 0 to 2 select a device and 3 opens the found page.
        if (position == mDeviceList.size()) {
            // footer click
            DevLog.i(TAG, "click footer");
            showUnregisterdListView();
        } else {
            // Any search is stopped before the registered device goes to the listener.
            mIsSearchCanceled = mUnrClient.cancelSearchDevices();
            mListener.onDeviceSelected(OnDeviceSelectedListener.DEVICE_TYPE_REGISTERED, mDeviceList.get(position));
        }
    }

    private void updateNetworkInterface() {
        // デバイス未接続 or デモモードの場合はネットワークの更新を行う
        if (mUnrClient.getCurrentDeviceRecord() == null ||
                !mUnrClient.getCurrentDeviceRecord().isConnected() ||
                mUnrClient.getCurrentDeviceRecord().isDemoDevice())
        {
            boolean isNetworkInterfaceFound =
                ((MediaRemote)getActivity().getApplication()).getNetworkInterfaceManager().select();
            DevLog.i(TAG, "network interface update");

            // The listener is told only when select reports that no interface was found.
            if (!isNetworkInterfaceFound &&
                    (mNetworkInterfaceUpdateListener != null))
            {
                DevLog.i(TAG, "network interface not found");
                mNetworkInterfaceUpdateListener.onNotFound();
            }
        }
    }

    /**
     * Connect画面のリロードボタンの設定.
     *
     * ボタン押下時：プログレス表示, ネットワーク設定更新, 画面更新
     *
     */
    @Override
    protected void showReloadButton() {
        if (mReloadBar != null) {
            mReloadBar.setImageButton(R.drawable.ic_navibar_reload, new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Progress takes the button's place, and the button is set with no image and
                    // no click handler while the reload runs.
                    mReloadBar.showProgress();
                    mReloadBar.setImageButton(0, null);
                    // Network selection runs before updateView, so the list rebuild and the search
                    // it starts come after the interface choice.
                    updateNetworkInterface();
                    updateView();
                }
            });
        }
    }

    /**
     * デモモード用ナビゲーションバー設定.
     */
    @Override
    void setDemoPlayerBar() {
        mDemoPlayerBar = (DemoPlayerBar) getActivity().findViewById(R.id.demoplayer_bar);
        mDemoPlayerBar.setVisibility(View.VISIBLE);
        mDemoPlayerBar.setSelected(true);

        String btnName = getString(R.string.IDMR_TEXT_FUNCTION_DEMO_MODE_STRING);
        mDemoPlayerBar.setButton(btnName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The demo bar button opens the demo mode dialog rather than starting demo
                        // mode directly.
                        DemoModeDialogFragment.showDialog(getFragmentManager());
                    }
                });
    }

    /**
     * デモモード実行メソッド.
     * デモデバイスを選択デバイスとしてリスナに通知する.
     */
    void startDemoMode() {
        // The demo device is looked up by a fixed UUID and reported as a registered device, the
        // same path as tapping a registered row.
        String demoUuid = "uuid:com.draratro.seconddisplay.unr.demo";
        DeviceRecord demoDevice = mUnrClient.getDeviceRecord(demoUuid);
        mListener.onDeviceSelected(OnDeviceSelectedListener.DEVICE_TYPE_REGISTERED, demoDevice);
    }

    private void showRegisteredListView() {
        mDeviceListType = DeviceListType.REGISTERD;
        // Without an AnimationSetter, the flip uses whatever animations the flipper already has.
        if (mAnimationSetter != null) {
            mViewFlipper.setInAnimation(mAnimationSetter.getPrevHorizontalInAnimation());
            mViewFlipper.setOutAnimation(mAnimationSetter.getPrevHorizontalOutAnimation());
        }
        // Goes back to the registered page, because the found page is reached by showNext from it.
        mViewFlipper.showPrevious();
        setTitleBarLeftButton();
        showDemoplayerBar();
        // The title and hint button are restored only when a title bar exists, while the left
        // button and demo bar are reset regardless.
        if (mTitleBar != null) {
            mTitleBar.setTitle(getString(getNavbarTitleStringId()));
            setTitleBarButton(
                    NavigationBar.ButtonPlace.RIGHT, TitleButtonType.HINT_CONNECT, false);
        }
    }

    private void showUnregisterdListView() {
        mDeviceListType = DeviceListType.UNREGISTERD;
        if (mAnimationSetter != null) {
            mViewFlipper.setInAnimation(mAnimationSetter.getNextHorizontalInAnimation());
            mViewFlipper.setOutAnimation(mAnimationSetter.getNextHorizontalOutAnimation());
        }
        mViewFlipper.showNext();
        // On the found page, the demo player bar is hidden and the found-page title and buttons
        // are shown.
        setUnregisteredCustomBar();
    }

    /**
     * デバイス更新処理.
     *
     * 検索で発見したデバイスを受け取った場合のデバイスリストの更新を行う.
     * ※デバイス発見時にコールバックされる
     *
     * @param record 発見したデバイスレコード
     */
    @Override
    protected void updateUnregisteredDeviceList(final DeviceRecord record) {
        // Runs on the UI thread because it changes the list behind the adapter. The record is
        // marked active so that its row is drawn in active colors.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                record.setActive(true);
                mUnregisteredDeviceList.add(record);
                mUnregisteredDeviceListAdapter.updateData(mUnregisteredDeviceList);
            }
        });
    }

    /*
     * 検索結果の機器を選択した際のイベントハンドリング.
     *
     * 選択されたデバイスのレコードを上位のListenerに通知する.
     *
     * @param position 押されたリスト項目の行
     */
    private void onUnregisterdDeviceListItemClick(final int position) {
        // The found list has no footer, so position indexes mUnregisteredDeviceList directly.
        mListener.onDeviceSelected(OnDeviceSelectedListener.DEVICE_TYPE_UNREGISTERED, mUnregisteredDeviceList.get(position));
    }

    /**
     * Navigation Bar設定処理.
     * 所属するActivityによって異なるNavigation Barを適用する.
     */
    @Override
    protected void setBar() {
        super.setBar();
        // Reapplies the found-page bar after the base bar setup, so a bar refresh while that page
        // is showing keeps its title and buttons.
        if (mDeviceListType != null && mDeviceListType.equals(DeviceListType.UNREGISTERD)) {
            setUnregisteredCustomBar();
        }
    }

    /**
     * リスト切り替え時のNavigation Bar設定処理.
     * 自動デバイス検索結果のリスト表示時用
     */
    private void setUnregisteredCustomBar() {
        if (mTitleBar != null) {
            mTitleBar.setTitle(getString(R.string.IDMR_TEXT_COMMON_UNREGISTRATION_STRING));
        }
        boolean animated = false;
        setTitleBarButton(NavigationBar.ButtonPlace.LEFT, TitleButtonType.DEVICE, animated);
        setTitleBarButton(
                NavigationBar.ButtonPlace.RIGHT, TitleButtonType.HINT_UNREGI, animated);
        hideDemoplayerBar();
    }

    /**
     * Navigation Barのリスト切り替え処理.
     * ボタンを押したときのイベントを生成し設定する.
     *
     * @return ボタンを押したときのイベント
     */
    @Override
    View.OnClickListener getDeviceButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showRegisteredListView();
            }
        };
    }

    /**
     * デモプレイヤー用Navigation Bar表示.
     */
    private void showDemoplayerBar() {
        getActivity().findViewById(R.id.demoplayer_bar).setVisibility(
                View.VISIBLE);
    }

    /**
     * デモプレイヤー用Navigation Bar非表示.
     */
    private void hideDemoplayerBar() {
        getActivity().findViewById(R.id.demoplayer_bar).setVisibility(
                View.GONE);
    }

    /**
     * バックキー押し下げ時の処理.
     *
     * 自動デバイス検索結果のリスト表示中の場合、登録済みデバイスのリスト表示に戻す.
     *
     * @return 処理を適用したかどうか
     */
    public boolean onBackPressed() {
        boolean handled = false;
        // Returns true only after flipping back from the found page; false leaves the back key to
        // the caller.
        if (mDeviceListType != null && mDeviceListType.equals(DeviceListType.UNREGISTERD)) {
            showRegisteredListView();
            handled = true;
        }
        return handled;
    }

    @Override
    void setTitleBarLeftButton() {
        boolean animated = false;
        setTitleBarButton(NavigationBar.ButtonPlace.LEFT, TitleButtonType.NONE, animated);
    }

    /**
     * 新しいデバイスのNot found表示ダイアログを表示する.
     */
    @Override
    protected void showNotFoundHelpDialog() {
        // Shown only while the found page is showing and the search has found nothing;
        // mDeviceListType is non-null here because onCreate sets it.
        if (mUnregisteredDeviceList != null
                && mUnregisteredDeviceList.size() == 0
                && mDeviceListType.equals(DeviceListType.UNREGISTERD)) {

            DevLog.i(TAG, "show NotFoundHelpDialog");
            HelpDialogFragment fragment = new HelpDialogFragment(HelpDialogFragment.HelpType.AUTO_NOT_FOUND,
                    mDeviceRecord);
            fragment.show(getActivity().getSupportFragmentManager(), "help_dialog");

        } else {
            DevLog.i(TAG, "not show NotFoundHelpDialog");
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.connect_fragment;
    }

    /**
     * アクティビティログの対象としてデバイスリストを登録する.
     */
    @Override
    void addActivityLog() {
        DevLog.i(TAG, "add set device list log");
        // Skipped when the fragment has no activity.
        if (getActivity() != null) {
            final ActivityLogClient logClient
                    = ((MediaRemote) getActivity().getApplicationContext()).getActivityLogClient();
            DeviceRecord[] registeredRecords = null;
            DeviceRecord[] unregisteredRecords = null;
            // A list not built yet is passed as null rather than as an empty array.
            if (mDeviceList != null) {
                registeredRecords = mDeviceList.toArray(new DeviceRecord[0]);
            }
            if (mUnregisteredDeviceList != null) {
                unregisteredRecords = mUnregisteredDeviceList.toArray(new DeviceRecord[0]);
            }
            logClient.setDeviceList(registeredRecords, unregisteredRecords);
        }
    }
}
