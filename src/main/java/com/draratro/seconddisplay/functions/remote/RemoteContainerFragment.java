/*
 * Switches this container between a remote-control child fragment and a text-input child fragment.
 * Each switch also updates the navigation bar, the current function id held by the activity's
 * remote manager, and the screen log. Subclasses supply both children through setFunctions and a
 * listener through setTextInputChangeListener before any switch runs. Key events,
 * voice-recognition results and activity results go to whichever child matches the current
 * function id. Three flags (voice recognition pending, landscape text activity showing, state
 * saved) decide whether a resume or a switch back to the remote may run a fragment transaction.
 */
package com.draratro.seconddisplay.functions.remote;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.activitylog.ActivityLogClient;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.ContainerFragment;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.NavigationBar;
import com.draratro.seconddisplay.functions.VoiceRecognitionFragment;
import com.draratro.seconddisplay.view.R;

/**
 * 【概要】<br>
 * リモートコントローラーを保持する親Fragment<br>
 * このクラスのサブクラスでは、リモートコントローラーFragmentとテキスト入力Fragmentを<br>
 * setFunctions()で設定して下さい。<br>
 * また、setTextInputChangeListener()にOnChangeToTextInputListenerを指定して下さい（this可）<br>
 */
public abstract class RemoteContainerFragment extends ContainerFragment
		implements OnChangeToTextInputListener, VoiceRecognitionFragment.VoiceRecognitionListener,
		UnrClient.SendTextNotify {

	/** ログTag */
	private static final String TAG = RemoteContainerFragment.class.getSimpleName();
	/** Fragment Type */
	private enum RemoteType { Simple, Full, FreePad, TextInput, None }
	/** Fragment Type */
	enum FRAGMENT_TYPE { REMOTE, TEXT_INPUT, NONE }
	/** Activity request code(TextInputLandscapeActivity) */
	protected static final int LANDSCAPE_TEXTINPUT_MODE = 98;
	/** Activity request code */
	public static final int REQUEST_BOOKMARK_LIST = 99;

	/** リモートコントローラーFragment */
	private Fragment mRemoteFragment;
	/** テキスト入力インターフェースを持つFragment */
	private Fragment mTextFragment;
	/** テキスト入力Fragmentのコールバック */
	private OnChangeToTextInputListener mChangeTextInputListener;
	/** テキスト入力Fragment表示前のContainer Fragment */
	private Fragment mLastFragment = null;
	/** 音声認識起動元のFragmentID */
	private String mCalledFragmentId = null;
	/** 音声認識再生フラグ */
	private boolean mIsVoiceRecognizePlaying = false;
	/** テキスト入力横画面表示フラグ */
	private boolean mIsTextLandscapeShowing = false;
	/** onSaveInstanceState呼び出し済みフラグ */
	private boolean mIsSavedInstance = false;

	/**
	 * コンストラクタ
	 * @param layoutResId ContainerFragmentへ渡すID
	 */
	public RemoteContainerFragment(int layoutResId) {
		super(layoutResId);
	}

	/** リモートコントローラーFragmentを取得する */
	public FunctionFragment getRemoteFragment() {
		// Returns null before setFunctions or after clearFunctions; any other non-FunctionFragment
		// child makes this cast throw ClassCastException.
		return (FunctionFragment) mRemoteFragment;
	}

	/** override */
	@Override
	public void onResume() {
		DevLog.l(TAG, "onResume");
		// Normally a resume shows the remote fragment again without animation. After voice
		// recognition or while the landscape text activity is up, the text-input screen stays. The
		// landscape flag is only lowered through setIsTextInputLandscapeShowing.
		if (mIsVoiceRecognizePlaying == false && mIsTextLandscapeShowing == false) {
			moveToRemote(false);
		}
		// The voice flag lasts for one resume only: the one that follows the recognition.
		mIsVoiceRecognizePlaying = false;
		super.onResume();
	}

	/** override */
	@Override
	public void onPause() {
		DevLog.l(TAG, "onPause");
		super.onPause();
	}

	/** override */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		DevLog.l(TAG, "onSaveInstanceState");
		// Makes the next moveToRemote skip its fragment transaction and only lower this flag, so
		// no transaction runs after state is saved.
		mIsSavedInstance = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * OnChangeToTextInputListener override <br>
	 * テキスト入力ボタン押下時のCallback
	 */
	public void onPressedKeyboardButton() {

		// Drops callbacks that arrive once detached or while being removed, because
		// moveToTextInput needs the activity.
		if (getActivity() == null || isRemoving()) {
			return;
		}

		DevLog.l(TAG, "onPressedKeyboardButton");

		// テキスト入力Fragmentへ画面遷移
		moveToTextInput(true);
	}

	/**
	 * OnChangeToTextInputListener override<br>
	 * 画面タイトルタップ時のCallback
	 */
	public void onSyncToTextInput() {
		if (getActivity() == null || isRemoving()) {
			return;
		}

		DevLog.l(TAG, "onSyncToTextInput");
		moveToTextInput(true);
	}

	/**
	 * KeyEventをInputFragmentにdispatchする<br>
	 * @param event KeyEvent
	 * @return dispach結果
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = false;
		// The activity's current function id takes priority over the type of mRemoteFragment. For
		// example, with the text-input id current, keys go to the text fragment even when a
		// SimpleRemoteFragment is held.
		String functionId = ((LauncherActivity) getActivity()).getRemoteManager().getCurrentFragmentId();
		if ("service:sony.com:mediaremote:textinput".equals(functionId)) {
			ret = ((TextInputFragment) mTextFragment).dispatchKey(event);
		} else if (mRemoteFragment instanceof SimpleRemoteFragment) {
			ret = ((SimpleRemoteFragment) mRemoteFragment).dispatchKey(event);
		} else if (mRemoteFragment instanceof FullRemoteFragment) {
			ret = ((FullRemoteFragment) mRemoteFragment).dispatchKey(event);
		} else if (mRemoteFragment instanceof FreePadFragment) {
			ret = ((FreePadFragment) mRemoteFragment).dispatchKey(event);
		}
		// Stays false when no branch matched, e.g. mRemoteFragment is null or of another class.
		return ret;
	}

	/**
	 * 音声認識End時のCallback<br>
	 * @param resultText 認識結果文字列
	 */
	@Override
	public void onVoiceRecognized(String resultText) {

		// A null result is ignored and also leaves mCalledFragmentId set.
		if (resultText != null) {
			// Only a full-remote caller sends the text through UnrClient. Passing this as the
			// callback routes the outcome to onSendTextNotify.
			if ("service:sony.com:mediaremote:fullremote".equals(mCalledFragmentId)) {
				UnrClient unrClient = ((MediaRemote) getActivity().getApplication()).getUnrClient();
				if (unrClient != null) {
					unrClient.sendText(resultText, this);
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), R.string.IDMR_TEXT_CAUTION_SERVER_STRING, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if ("service:sony.com:mediaremote:textinput".equals(mCalledFragmentId)) {
				((TextInputFragment) mTextFragment).setTextFromVoiceRecognize(resultText);
			}
			// Cleared after any non-null result so a later result is not routed to a stale caller.
			mCalledFragmentId = null;
		}
	}

	/** 音声認識キャンセル時のCallback */
	@Override
	public void onCancelNotify() {
	}

	/**
	 * テキスト送信コールバック<br>
	 * 失敗した場合、TOASTを表示。
	 * @param error 結果コード
	 */
	@Override
	public void onSendTextNotify(Response.ResultCode error) {
		// Any code other than OK shows the toast, including a null code, since OK.equals(null) is
		// false.
		if (Response.ResultCode.OK.equals(error) == false) {
			if (getActivity() != null) {
				Toast.makeText(
						getActivity(),
						R.string.IDMR_TEXT_COMMON_SEND_FAILED_STRING,
						Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/** override */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		// Reacts only while the text-input function is current; configuration changes on a remote
		// screen are passed to the superclass only.
		String currentFunctionId = ((LauncherActivity) getActivity()).getRemoteManager().getCurrentFragmentId();
		if ("service:sony.com:mediaremote:textinput".equals(currentFunctionId)) {
			// テキスト入力時にハードキーボードが表示された際、横画面のテキスト入力Activityを起動する。
			if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {

				// テキスト入力Fragmentの内容をIntentに入れて、TextInputLandscapeActivityを立ち上げます。
				// テキスト入力Fragmentは横画面表示のFragmentの内容に同期を取ります。
				// 横画面処理をActivity処理とする実装方法です。
				Intent intent = new Intent(getActivity(), TextInputLandscapeActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				String editText = ((TextInputFragment) mTextFragment).getEditTextString();
				intent.putExtra(TextInputFragment.class.getName(), editText);
				// The result comes back through onActivityResult with request code 98 and is
				// handed on to the text fragment.
				startActivityForResult(intent, LANDSCAPE_TEXTINPUT_MODE);
				// Keeps onResume from switching to the remote when this activity finishes and the
				// container resumes.
				mIsTextLandscapeShowing = true;

			} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			}
		}
	}

	/** override */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every request code, including REQUEST_BOOKMARK_LIST, is forwarded, so the text fragment
		// must tell them apart; mTextFragment must be a non-null TextInputFragment here.
		super.onActivityResult(requestCode, resultCode, data);
		((TextInputFragment) mTextFragment).activityResultNotify(requestCode, resultCode, data);
	}

	/**
	 * 電源offダイアログを表示する
	 * @param command コマンド
	 * @param key キー
	 * @param isIrccDevice IRCC_DeviceかIRCC_IP_DeviceかのCheck
	 */
	public void showPowerOffCheckDialog(String command, int key, boolean isIrccDevice) {
		FragmentManager fm = ((LauncherActivity) getActivity()).getSupportFragmentManager();
		PowerOffCheckDialogFragment.show(fm, command, key, isIrccDevice);
	}

	/**
	 * 横画面表示かどうかの設定を行う<br>
	 * (TextInputLandscapeActivity表示中のonPause、onStop時のみコールして下さい)
	 * @param isShowing 横画面表示フラグ
	 */
	public void setIsTextInputLandscapeShowing(boolean isShowing) {
		// Along with startVoiceRecognition, this is the only path that changes the flag checked in
		// onResume.
		mIsTextLandscapeShowing = isShowing;
	}

	/**
	 * エラーダイアログ表示状態取得
	 * @return エラーダイアログ表示状態
	 */
	public boolean isDialogShowing() {
		// Requires setFunctions to have stored a TextInputFragment; otherwise this throws.
		return ((TextInputFragment) mTextFragment).isErrorDialogShowing();
	}

	/**
	 * 音声認識を起動する
	 * @param functionId 起動元function Id
	 */
	public void startVoiceRecognition(String functionId) {
		// The caller id tells onVoiceRecognized where the text belongs. The playing flag
		// suppresses moveToRemote on exactly the next onResume.
		mCalledFragmentId = functionId;
		mIsVoiceRecognizePlaying = true;

		// 音声認識の起動
		VoiceRecognitionFragment.start(getFragmentManager(), this);
	}

	/**
	 * Fragmentをセットする
	 * @param inputFragment リモートコントローラーFragment
	 * @param textFragment テキスト入力インターフェースを持つFragment
	 */
	protected synchronized void setFunctions(Fragment inputFragment, Fragment textFragment) {
		// Not checked here, but the key, voice and activity-result paths cast textFragment to
		// TextInputFragment, so it must be one.
		mRemoteFragment = inputFragment;
		mTextFragment = textFragment;
	}

	/**
	 * Fragmentをクリアする
	 */
	protected synchronized void clearFunctions() {
		mRemoteFragment = null;
		mTextFragment = null;
		// Clearing mLastFragment too keeps moveToRemote from setting a title and function id for a
		// fragment from the old set.
		mLastFragment = null;
	}

	/**
	 *  テキスト入力ボタン押下時に返る
	 *  OnChangeToTextInputListener をセットして下さい。
	 *  一つのFragment に一つだけセットできます。
	 *  @param listener TextInputFragment変更時のコールバック
	 */
	protected synchronized void setTextInputChangeListener(OnChangeToTextInputListener listener) {
		// Only one listener is held; a second call replaces the first.
		mChangeTextInputListener = listener;
	}

	/**
	 *  リスナーをクリアします。
	 */
	protected synchronized void clearTextInputChangeListener() {
		mChangeTextInputListener = null;
	}

	/**
	 * テキスト入力Fragmentを表示する
	 * @param isAnimation アニメーションの有無
	 */
	protected synchronized void moveToTextInput(boolean isAnimation) {

		DevLog.d(TAG, ">> moveToTextInput  animated : " + isAnimation + "   fragment : " + getCurrentFragment());
		// Skipped when text input already shows, so mLastFragment keeps the remote fragment
		// instead of being overwritten with the text fragment.
		if (!(getCurrentFragment() instanceof TextInputFragment)) {
			// リモートコントローラーFragmentを保持
			mLastFragment = getCurrentFragment();
			// Title, buttons, function id and screen log change only when selectFragment reports
			// success.
			if (selectFragment(mTextFragment, isAnimation, false, true)) {
				setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_TEXT_INPUT_STRING);
				setRemoteNavigationBarButtons(FRAGMENT_TYPE.TEXT_INPUT);
				((LauncherActivity) getActivity()).getRemoteManager()
						.setCurrentFragmentId("service:sony.com:mediaremote:textinput");
				ActivityLogClient logClient = ((MediaRemote) getActivity().getApplication()).getActivityLogClient();
				if (logClient != null) {
					logClient.addShowScreenLog("service:sony.com:mediaremote:textinput");
				}
			}
		}
	}

	/**
	 * リモートコントローラーFragmentを表示する
	 * @param isAnimation アニメーションの有無
	 */
	protected synchronized void moveToRemote(boolean isAnimation) {
		DevLog.d(
				TAG,
				">> moveToRemote  animated : " + isAnimation + "   fragment : " + getCurrentFragment() + "   isSavedInstance : "
						+ mIsSavedInstance);
		if ((getActivity() != null && (getActivity() == null || !getActivity().isFinishing()) && !mIsSavedInstance)) {

			// Acts only when nothing or the text fragment is current. If a remote fragment already
			// shows, nothing changes and mLastFragment is kept.
			RemoteType type = this.getRemoteType(getCurrentFragment());

			if (RemoteType.None.equals(type) == true || RemoteType.TextInput.equals(type) == true) {
				// The navigation updates need both a successful selection and a remembered
				// fragment. On a resume before any trip to text input, mLastFragment is null, so
				// only the fragment is switched.
				if (selectFragment(mRemoteFragment, isAnimation, true, false) && mLastFragment != null) {
					String functionId = null;
					// The title and id come from the fragment shown before text input, not from
					// mRemoteFragment. If it was none of the three remote types, functionId stays
					// null and is passed on as null.
					type = this.getRemoteType(mLastFragment);
					if (RemoteType.Simple.equals(type) == true) {
						functionId = "service:sony.com:mediaremote:simpleremote";
						setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_SIMPLE_REMOTE_STRING);
					} else if (RemoteType.Full.equals(type) == true) {
						functionId = "service:sony.com:mediaremote:fullremote";
						setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_FULL_REMOTE_STRING);
					} else if (RemoteType.FreePad.equals(type) == true) {
						functionId = "service:sony.com:mediaremote:freepad";
						setNavigationBarTitle(R.string.IDMR_TEXT_REMOTE_TITLE_FREE_CURSOR_REMOTE_STRING);
					}
					setRemoteNavigationBarButtons(FRAGMENT_TYPE.REMOTE);
					((LauncherActivity) getActivity()).getRemoteManager().setCurrentFragmentId(functionId);
					ActivityLogClient logClient = ((MediaRemote) getActivity().getApplication()).getActivityLogClient();
					if (logClient != null) {
						logClient.addShowScreenLog(functionId);
					}
				}
				// 一回使ったらクリア。
				mLastFragment = null;
			}
		} else {
			// Reached when the activity is gone or finishing, or state was saved. The saved flag
			// covers one skipped call, so the next moveToRemote runs normally.
			mIsSavedInstance = false;
		}
	}

	/**
	 * メイン画面のNavigationBarのボタンを設定。<br>
	 * @param type FRAGMENT_TYPE.REMOTE...リモコン画面のNaviBar<br>
	 * FRAGMENT_TYPE.TEXT_INPUT...テキスト入力画面のNaviBar<br>
	 * FRAGMENT_TYPE.NONE...何もしない
	 */
	protected void setRemoteNavigationBarButtons(FRAGMENT_TYPE type) {

		// Without an activity, neither the navigation bar nor the string resources can be reached,
		// so nothing is set.
		if (getActivity() != null) {
			NavigationBar naviBar = ((LauncherActivity) getActivity()).getNavigationBar();
			switch (type) {
				// リモコン画面に戻ってくる場合
				case REMOTE:
					naviBar.setButton(NavigationBar.ButtonPlace.LEFT, getString(R.string.IDMR_TEXT_COMMON_FUNC_FUNCTIONS),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((LauncherActivity) getActivity()).showFunctionList(true);
								}
							}, true);

					naviBar.setImageButton(NavigationBar.ButtonPlace.RIGHT, R.drawable.ic_navibar_text,
							new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// After clearTextInputChangeListener the text button does nothing.
							if (mChangeTextInputListener != null) {
								mChangeTextInputListener.onPressedKeyboardButton();
							}
						}
					}, true);
					break;
				// テキスト入力画面に行く場合
				case TEXT_INPUT:
					naviBar.setButton(NavigationBar.ButtonPlace.LEFT, getString(R.string.IDMR_TEXT_COMMON_BACK_STRING),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									((LauncherActivity) getActivity()).onBackPressed();
								}
							}, true);

					// The right slot gets no label or listener, replacing the text-input button
					// set in the REMOTE case.
					naviBar.setButton(NavigationBar.ButtonPlace.RIGHT, null, null, false);
					break;
				// NONE leaves the navigation bar as it is.
				default:
					break;
			}
		}
	}

	/**
	 * プライベート関数<br>
	 * 指定されたFragmentがどのfunctionかを判定し、enumで返す<br>
	 * @param fragment Fragment
	 * @return 判定結果
	 */
	private RemoteType getRemoteType(Fragment fragment) {

		// A null fragment fails every instanceof check and yields None, which moveToRemote treats
		// like the text-input case.
		RemoteType type = RemoteType.None;
		if (fragment instanceof SimpleRemoteFragment) {
			type = RemoteType.Simple;
		} else if (fragment instanceof FullRemoteFragment) {
			type = RemoteType.Full;
		} else if (fragment instanceof FreePadFragment) {
			type = RemoteType.FreePad;
		} else if (fragment instanceof TextInputFragment) {
			type = RemoteType.TextInput;
		}

		return type;
	}

}
