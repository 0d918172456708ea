/*
 * Drives the screen that registers an automatically found device through the UnrClient. onCreate
 * reads the register mode of the stored record and picks a layout: mode 1 waits for a button tap,
 * while mode 2 starts registration at once and shows its help dialog three seconds later. The
 * client reports back through onConnectNewDeviceNotify or onCancelNotify. Success returns
 * RESULT_OK and failure shows an alert. Leaving while a request is pending cancels it and sets
 * mCanceled, so a registration that still completes is deleted again when its callback arrives.
 */
package com.draratro.seconddisplay.functions.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.util.dialog.HelpDialogFragment;
import com.draratro.seconddisplay.view.R;

/**
 * 新規のデバイスを自動検索をして見つかった場合、登録処理を行うための画面
 */
public class AddRegistrationActivity extends FragmentActivity implements UnrClient.ConnectNewDeviceNotify {

    /** ログ出力用のタグ */
    private static final String TAG = AddRegistrationActivity.class.getSimpleName();

    /** ダイレクト登録時に下記秒数後、ヘルプダイアログを表示する */
    private static final int DELAY_TIME = 3000;        // 3 sec

    /** 遷移前画面でExtraで渡されるサブ端末接続のキー */
    public static final String REGISTER_DISPLAY = "connect_display";

    /** UNRクライアント */
    private UnrClient mUnrClient;
    /** 登録するDeviceRecord */
    private DeviceRecord mDeviceRecord;
    /** 登録中はtrue */
    private boolean mRegistering = false;
    /** 登録キャンセルした場合はtrue */
    private boolean mCanceled = false;
    /** Activityが動いている状態 */
    private boolean mActive;
    /** 現在の登録モードがダイレクトの場合はtrue */
    private boolean mDirectRegisterMode = false;
    /** サブ端末を登録する場合はtrue */
    private boolean mRegisterSubDevice = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // メイン画面が存在しない場合はアプリを再起動して終了する
        final MediaRemote mediaRemoteApp = (MediaRemote) getApplication();
        // Returning here skips setContentView and every field set below, so none of this
        // activity's state exists for this instance.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_registration);

        // UnrClientをあらかじめ取得しておく
        mUnrClient = ((MediaRemote) getApplication()).getUnrClient();
        // The record comes from shared StoreCommonInfo state, not from the intent, and is
        // dereferenced without a null check in every mode branch and in setCustomTitleBar.
        mDeviceRecord = StoreCommonInfo.getDeviceRecord();

        // Set before onResume because setRegacyRegistView calls showHelpDialog synchronously from
        // onCreate, and that method skips the dialog while mActive is false.
        mActive = true;

        // 遷移前から持ってきたExtra情報を取得
        Bundle extras = getIntent().getExtras();
        // getBoolean returns false when the key is absent, so only an explicit true selects
        // sub-device registration.
        if (extras != null && extras.getBoolean(REGISTER_DISPLAY) == true) {
            mRegisterSubDevice = true;
        }

        // 登録モードに応じた画面描画・登録処理
        if (mRegisterSubDevice) {
            // For a sub device only mode 2 of the sub-device record is handled; any other value
            // keeps the layout's defaults and sends no request.
            if (StoreCommonInfo.getSubDeviceRecord().getRegisterMode() == 2) {
                setDirectRegistView(true);
                mDirectRegisterMode = true;
            }
        } else {
            // Mode 1 waits for the register button, mode 2 starts at once, and any other value
            // sends nothing and leaves mDirectRegisterMode false.
            if (mDeviceRecord.getRegisterMode() == 1) {
                setRegacyRegistView();
            } else if (mDeviceRecord.getRegisterMode() == 2) {
                // mRegisterSubDevice is always false in this branch, so this is a normal
                // registration.
                setDirectRegistView(mRegisterSubDevice);
                mDirectRegisterMode = true;
            }
        }
        // After the mode is known: the hint button opens the help of this registration mode.
        setCustomTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        DevLog.l(TAG, "onResume");
        mActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        DevLog.l(TAG, "onPause");
        // Cleared so that the delayed direct-mode help, which still runs after the activity is
        // paused or finished, does not commit a fragment while the activity is in the background.
        mActive = false;
    }

    /**
     * 画面の調整
     */
    private void setRegacyRegistView() {
        ImageView imageView = (ImageView) findViewById(R.id.registration_image);
        imageView.setImageResource(R.drawable.illust_addreg_registration);

        Button connect_btn = (Button) findViewById(R.id.register_button);
        connect_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DevLog.d(TAG, "onClick()");
                // The legacy path never registers a sub device.
                addRegistration(mDeviceRecord, false);
            }

        });

        TextView textView = (TextView) findViewById(R.id.registration_help_text);
        // BD remote types get their own instruction text; every other remote type shares one
        // message.
        if (DeviceConfig.isBdRemoteDevice(mDeviceRecord.getRemoteType()) == true) {
            textView.setText(R.string.IDMR_TEXT_ANDROID_NORMAL_REGISTRATION_MESSAGE_BDREMOTE_STRING);
        } else {
            textView.setText(R.string.IDMR_TEXT_ANDROID_NORMAL_REGISTRATION_MESSAGE_STRING);
        }

        // Legacy help appears immediately, whereas direct mode delays its help so the request can
        // start first.
        showHelpDialog(HelpDialogFragment.HelpType.AUTO_REGI_NORMAL);
    }

    /**
     * 画面の調整
     * @param registerSubDevice true:サブ端末を登録する
     */
    private void setDirectRegistView(boolean registerSubDevice) {
        ImageView imageView = (ImageView) findViewById(R.id.registration_image);
        imageView.setImageResource(R.drawable.illust_addreg_registration_direct);

        TextView textView = (TextView) findViewById(R.id.registration_help_text);
        textView.setText(R.string.IDMR_TEXT_SETTINGS_DIRECT_REGISTRATION_MESSAGE_STRING);

        // 自動登録処理開始
        addRegistration(mDeviceRecord, registerSubDevice);

        Handler hdl = new Handler();
        // The runnable is never removed, so it fires even after finish; the mActive check in
        // showHelpDialog is what keeps it from showing a dialog then.
        hdl.postDelayed(new DirectHelpHandler(), DELAY_TIME);
    }

    /**
     * ヘルプダイアログの表示<br>
     * ActivityがActiveな状態でない場合は表示しない
     * @param type HelpDialogFragment.HelpType
     */
    private void showHelpDialog(HelpDialogFragment.HelpType type) {
        // When inactive, the dialog is dropped rather than queued for later.
        if (mActive) {
            DevLog.i(TAG, "show add registration dialog");
            HelpDialogFragment fragment = new HelpDialogFragment(type, mDeviceRecord);
            fragment.show(getSupportFragmentManager(), "help_dialog");
        } else {
            DevLog.i(TAG, "not show add registration dialog");
        }
    }

    /**
     * 自動検索で見つかった端末との登録処理
     * @param tryRecord 登録対象のデバイスレコード
     * @param registerSubDevice true:サブ端末を登録する
     */
    private void addRegistration(DeviceRecord tryRecord, boolean registerSubDevice) {
        DevLog.d(TAG, "registerSubDevice:" + registerSubDevice);

        LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.registration_button_layout);
        // Hiding the button prevents a second request while one is pending; the legacy OK handler
        // in postExecute restores it after a failure.
        buttonLayout.setVisibility(View.GONE);

        LinearLayout progressLayout = (LinearLayout) findViewById(R.id.registration_progress_layout);
        progressLayout.setVisibility(View.VISIBLE);

        if (registerSubDevice) {
            // サブ端末を登録する
            mUnrClient.connectNewSubDevice(tryRecord, StoreCommonInfo.getSubDeviceRecord(), this);
        } else {
            // 通常登録時
            mUnrClient.connectNewDevice(tryRecord, this);
        }
        // 登録中はtrue
        mRegistering = true;
    }

    /**
     * デバイス登録のコールバック
     * @param error リクエスト処理結果
     */
    @Override
    public void onConnectNewDeviceNotify(Response.ResultCode error) {
        DevLog.d(TAG, "onConnectNewDeviceNotify() error:" + error);
        // Cleared first, so a back press after the result only finishes instead of cancelling a
        // request that is already over.
        mRegistering = false;
        // 登録は完了しているが、キャンセルボタンが押されているので無かったことにする
        if (mCanceled) {
            // Sub-device registrations are left as they are; for a main device that ended up
            // connected, deleting it and clearing the current device undoes the registration the
            // user cancelled.
            if (mRegisterSubDevice == false) {
                // サブ端末の場合はキャンセル時何もしない
                if (mDeviceRecord.isConnected()) {
                    DevLog.d(TAG, "delete connected device due to cancel");
                    mUnrClient.deleteDevice(mDeviceRecord);
                    mUnrClient.clearCurrentDevice();
                }
            }
        } else {
            postExecute(error);
        }
    }

    /**
     * 登録実行の結果から画面出力の振り分け
     * @param error ResultCode
     */
    private void postExecute(Response.ResultCode error) {
        DevLog.w(TAG, "ResultCode error:" + error);

        // 登録成功
        if (Response.ResultCode.OK == error) {
            // Failure paths never set a result, so the caller only ever receives RESULT_OK from
            // this screen on success.
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // 登録失敗(error表示)
        int errorStringId = R.string.IDMR_TEXT_CAUTION_REGIST_STRING;
        // The generic message is the default. For example, AccessError in direct mode selects the
        // cancel message, while the same code in legacy mode keeps the generic one.
        if (Response.ResultCode.WiFiError == error) {
            errorStringId = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
        } else if (Response.ResultCode.NotAcceptable == error) {
            errorStringId = R.string.IDMR_TEXT_CAUTION_LIMIT_REGISTRATION_STRING;
        } else if ((Response.ResultCode.AccessError == error) && mDirectRegisterMode) {
            errorStringId = R.string.IDMR_TEXT_CAUTION_CANCEL_REGISTRATION_STRING;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddRegistrationActivity.this);
        alertDialogBuilder.setMessage(errorStringId);

        // In legacy mode OK restores the button so the user can retry; in direct mode there is no
        // retry button, so OK closes the screen.
        if (!mDirectRegisterMode) {
            // Regacy登録
            alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DevLog.d(TAG, "onClick() regacy mode");
                            LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.registration_button_layout);
                            buttonLayout.setVisibility(View.VISIBLE);

                            LinearLayout progressLayout = (LinearLayout) findViewById(R.id.registration_progress_layout);
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
        } else {
            // ダイレクト登録
            alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DevLog.d(TAG, "onClick() direct mode");
                            finish();
                        }
                    });
        }

        final AlertDialog dialog = alertDialogBuilder.create();

        try {
            // show throws BadTokenException when the activity's window is no longer valid, for
            // example after it has gone away while waiting for the result.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("MediaRemote", "Add Registration Show Error Dialog BadTokenException");
            // ダイレクト登録の場合は画面を閉じる
            if (mDirectRegisterMode) {
                finish();
            }
        }
    }

    /**
     * 登録のキャンセルが通知された時のコールバック
     */
    @Override
    public void onCancelNotify() {
        DevLog.d(TAG, "onCancelNotify()");
        mRegistering = false;
        // Only a cancel requested by this screen undoes the registration; otherwise just
        // mRegistering is cleared and the screen stays as it is.
        if (mCanceled) {
            // サブ端末の場合はキャンセル時何もしない
            if (mRegisterSubDevice == false) {
                if (mDeviceRecord.isConnected()) {
                    DevLog.d(TAG, "delete connected device due to cancel");
                    mUnrClient.deleteDevice(mDeviceRecord);
                    mUnrClient.clearCurrentDevice();
                }
            }
        }
    }

    /**
     * Navigation Barの準備
     */
    private void setCustomTitleBar() {
        NavigationBar titleBar = (NavigationBar) findViewById(R.id.navigation_bar);
        titleBar.setTitleEllipsize(TextUtils.TruncateAt.MARQUEE);
        // Selecting the bar lets a MARQUEE title scroll, since Android only animates marquee text
        // in selected views.
        titleBar.setSelected(true);
        titleBar.setTitle(getString(R.string.IDMR_TEXT_SETTINGS_TITLE_ADD_REGISTRATION_STRING));
        titleBar.setSubtitle(mDeviceRecord.getName(), mDeviceRecord.isDemoDevice());

        // This is read after the mode branch in onCreate, so the hint button opens the help type
        // of the active mode.
        if (mDirectRegisterMode) {
            titleBar.setImageButton(NavigationBar.ButtonPlace.RIGHT,
                    R.drawable.ic_navibar_hint,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HelpDialogFragment fragment = new HelpDialogFragment(HelpDialogFragment.HelpType.AUTO_REGI_DIRECT, mDeviceRecord);
                            fragment.show(getSupportFragmentManager(), "help_dialog");
                        }
                    }, false);
        } else {
            titleBar.setImageButton(NavigationBar.ButtonPlace.RIGHT,
                    R.drawable.ic_navibar_hint,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HelpDialogFragment fragment = new HelpDialogFragment(HelpDialogFragment.HelpType.AUTO_REGI_NORMAL, mDeviceRecord);
                            fragment.show(getSupportFragmentManager(), "help_dialog");
                        }
                    }, false);
        }

        titleBar.setButton(NavigationBar.ButtonPlace.LEFT, getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A request is cancelled only while one is pending; mCanceled is then read
                        // by whichever callback arrives after finish.
                        if (mRegistering) {
                            mUnrClient.cancelConnectDevice();
                            mCanceled = true;
                        }
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        DevLog.d(TAG, "onBackPressed");
        // Same cancel rule as the navigation bar's back button, so both ways out undo a pending
        // registration.
        if (mRegistering) {
            mUnrClient.cancelConnectDevice();
            mCanceled = true;
        }
        finish();
    }

    /**
     * ダイレクト登録時にヘルプダイアログを遅延表示するためのクラス
     */
    class DirectHelpHandler implements Runnable {
        @Override
        public void run() {
            // Runs three seconds after direct registration starts, on the thread that posted it.
            showHelpDialog(HelpDialogFragment.HelpType.AUTO_REGI_DIRECT);
        }
    }
}
