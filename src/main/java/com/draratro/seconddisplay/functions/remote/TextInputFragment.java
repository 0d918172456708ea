/*
 * Runs a text-entry screen for the current remote device, in one of two modes picked from the
 * device record in onCreate. In the normal mode, onResume fetches the device's current text
 * through UnrClient, onGetTextNotify fills and enables the edit field, the Done action sends the
 * text back, and onSendTextNotify returns to the previous remote screen. In the other mode,
 * RdisClient is used: either a whole edit-field string is sent from a send button, or each key-up
 * is forwarded as a key event or ASCII code and echoed in a fading text view. Flags such as
 * mIsTextSet, mIsToClose and mIsToSend carry state between lifecycle callbacks, asynchronous
 * notifications and results from the landscape input activity. Failures open a dialog whose
 * dismissal either closes the screen or drops the device and restarts connection.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draratro.seconddisplay.MainActivity;
import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response.ResultCode;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.view.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TextInputFragment extends FunctionFragment implements
        UnrClient.GetTextNotify, UnrClient.SendTextNotify {
    private final String TAG = TextInputFragment.class.getSimpleName();
    /**
     * Most characters the normal-mode edit field accepts; enforced by an InputFilter.LengthFilter
     * in onInitialCreateView.
     */
    private final int INPUT_MAX = 512;
    /**
     * Character limit for the edit field in the IME variant of the second mode, which sends the
     * text through RdisClient instead of UnrClient.
     */
    private final int IME_INPUT_MAX = 2000;
    /**
     * Unicode value a hardware Enter key reports (line feed); onKeyUp treats it like 0, as a
     * function key rather than a printable character.
     */
    private final int ASCII_ENTER = 10;

    private UnrClient mUnrClient;
    private RdisClient mRdisClient;
    private DeviceRecord mRecord;

    private EditText mEditText;
    private ImageView mDeleteBtn;
    private ImageButton mMicBtn;
    private Button mImeSendBtn;
    private TextView mInputMessageText;
    private AlertDialog mErrorDialog;
    private TextView mBtvText;
    
    /**
     * True when the device's remote type selects the RdisClient path; fixed in onCreate and used
     * by nearly every method to pick a branch.
     */
    private boolean mIsBtvTextInput = false;
    /**
     * Within the RdisClient path, true for the edit-field-plus-send-button layout and false for
     * the key-by-key layout that uses mBtvText.
     */
    private boolean mIsBtvImeTextInput = false;

    /**
     * Set by sendText and cleared before each getText, so showErrorDialog can choose between the
     * send and receive failure messages for the same result codes.
     */
    private boolean mIsToSend = false;
    /**
     * Key-by-key mode: true after a function key, so the next printable character replaces the
     * echoed text instead of appending to it.
     */
    private boolean mShouldClear = true;
    /**
     * True once the device text has been fetched (or the field prepared), so onResume does not
     * fetch again; reset when the view is destroyed or the fragment hidden.
     */
    private boolean mIsTextSet = false;
    /**
     * Remembered from the last showErrorDialog so errorTransaction, run on dismissal, knows to
     * drop the device instead of just closing.
     */
    private boolean mIsAccessError = false;
    /**
     * Set from a landscape-activity result; the next onResume with text already set then closes
     * instead of showing the keyboard.
     */
    private boolean mIsToClose = false;

    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Milliseconds between attempts in repeatShowKeyBoard.
     */
    private final int REPEAT_INTERVAL = 300;

    /**
     * Ids returned by UnrClient for the pending send and get requests, kept so onPause and
     * sendText can cancel them.
     */
    private int mUnrSendTextThreadId = 0;
    private int mUnrGetTextThreadId = 0;

    // Before Activity Info
    private String mBeforeRemoteId = null;

    /**
     * Hands voice input to the container fragment named by mBeforeRemoteId; nothing happens if
     * that id does not resolve to a RemoteContainerFragment.
     */
    private View.OnClickListener onClickMibBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            FunctionFragment fragment = ((LauncherActivity) getActivity())
                    .findFragmentById(mBeforeRemoteId);
            if (fragment instanceof RemoteContainerFragment) {
                ((RemoteContainerFragment) fragment)
                        .startVoiceRecognition("service:sony.com:mediaremote:textinput");
            }
        }
    };

    public TextInputFragment() {
        super();
    }

    /**
     * beforeId names the container fragment this screen returns to; with the no-argument
     * constructor it stays null and closeTextInput does nothing.
     */
    public TextInputFragment(String beforeId) {
        super();
        mBeforeRemoteId = beforeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current device record is read once here; the mode flags below and the layout choice
        // in getLayoutId all depend on it.
        mUnrClient = ((MediaRemote) getActivity().getApplication())
                .getUnrClient();
        mRecord = mUnrClient.getCurrentDeviceRecord();
        mIsBtvTextInput = DeviceConfig.isBtvRemoteType(mRecord.getRemoteType());
        mIsBtvImeTextInput = RemoteLayoutConfig.isImeSupported(mRecord);
        // Created in onCreate, which runs on the main thread, so the keyboard retries posted
        // through it run on the UI thread.
        mHandler = new Handler();
        
    	VolumeControlConfig.setIsSupported(mRecord.getRemoteType(), mRecord.isDemoDevice());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Resets any pending close and disables input views held from an earlier creation before
        // the new view is built; on first creation those fields are still null, so
        // inActiveTextInput changes nothing.
        mIsToClose = false;
        inActiveTextInput();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onInitialCreateView(View view, Bundle savedInstanceState) {
        super.onInitialCreateView(view, savedInstanceState);
        mIsTextSet = false;
        
        // Normal mode: single-line field limited to INPUT_MAX characters whose Done action
        // triggers the send.
        if (!mIsBtvTextInput) {
            // normal
            mEditText = (EditText) view
                    .findViewById(R.id.text_input_edittext);
            if (mEditText != null) {
                mEditText.setFilters(new InputFilter[] {
                    new InputFilter.LengthFilter(INPUT_MAX)
                });

                mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                mEditText.setSingleLine();

                mEditText.setOnEditorActionListener(onEditorActionListener);
            }
            
            mDeleteBtn = (ImageView) view.findViewById(R.id.text_input_delete_editbtn);
            mMicBtn = (ImageButton) view.findViewById(R.id.text_input_micbtn);

            // The mic button is shown only if some installed activity handles the speech
            // recognition intent; its click listener is attached later by activeTextInput, not
            // here.
            PackageManager packageManager = getActivity().getPackageManager();
            List<ResolveInfo> activitiesRevognition = packageManager
                    .queryIntentActivities(new Intent(
                            RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activitiesRevognition.size() != 0) {
                if (mMicBtn != null) {
                    mMicBtn.setVisibility(View.VISIBLE);
                }
            }
            
            mInputMessageText = (TextView) view.findViewById(R.id.text_input_message_text);
            // Input stays disabled until onGetTextNotify delivers the device text, so the user
            // cannot type into a field about to be overwritten.
            inActiveTextInput();
            
        } else {
            // btv
            mRdisClient = ((LauncherActivity) getActivity()).getRdisClient();

            // IME variant: the send button sends the whole string through RdisClient and closes
            // immediately, without waiting for any result callback.
            if (mIsBtvImeTextInput) {
                // request Ime
                mEditText = (EditText) view
                        .findViewById(R.id.text_input_edittext);
                if (mEditText != null) {
                    mEditText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(IME_INPUT_MAX)
                    });
                }

                mImeSendBtn = (Button) view.findViewById(R.id.text_input_ime_sendbtn);
                mImeSendBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRdisClient.sendStringEvnet(mEditText.getText()
                                .toString());
                        closeTextInput(true);
                    }
                });
                mImeSendBtn.setVisibility(View.VISIBLE);

                mMicBtn = (ImageButton) view.findViewById(R.id.text_input_micbtn);
                
                PackageManager packageManager = getActivity().getPackageManager();
                List<ResolveInfo> activitiesRevognition = packageManager
                        .queryIntentActivities(new Intent(
                                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
                if (activitiesRevognition.size() != 0) {
                    if (mMicBtn != null) {
                        // Unlike the normal mode, the listener is attached at once because this
                        // variant never disables the input views.
                        mMicBtn.setOnClickListener(onClickMibBtnListener);
                        mMicBtn.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // specified ime layout
                mBtvText = (TextView) view.findViewById(R.id.btv_keyboard_text);
                if (mBtvText != null) {
                    mBtvText.setText("");
                    mBtvText.setFocusable(true);
                    mBtvText.setFocusableInTouchMode(true);
                }
            }
        }

    }

    @Override
    public void onResume() {
        String currentFragmentId = ((LauncherActivity) getActivity())
                .getRemoteManager().getCurrentFragmentId();
        // Only acts when the remote manager reports this text-input screen as the current one, so
        // resuming while another screen is showing does no work.
        if ("service:sony.com:mediaremote:textinput".equals(currentFragmentId)) {
            if (!mIsBtvTextInput) {
                if (!mIsTextSet) {
                    // First show in normal mode: loading spinner on, field cleared and focused,
                    // and mIsToSend cleared so a failure reports a receive error; the answer
                    // arrives in onGetTextNotify.
                    showLoading();
                    
                    mEditText.setText("");
                    mEditText.requestFocus();
                    mIsToSend = false;
                    mUnrGetTextThreadId = mUnrClient.getText(this);
                } else {
                    // Text is already present, so this resume follows a return from the landscape
                    // activity or a re-show; mIsToClose decides between leaving and reopening the
                    // keyboard.
                    if (mIsToClose) {
                        closeTextInput(true);
                    } else {
                        repeatShowKeyBoard();
                    }
                }
            } else {
                //btv
                if (!mIsTextSet && mIsBtvImeTextInput) {
                    // The IME field is cleared only on first show, keeping what the user typed
                    // across later resumes until the view is rebuilt or the fragment hidden.
                    if (mEditText != null) {
                        mEditText.setText("");
                        mIsTextSet = true;
                    }
                }
                
                // The keyboard is requested on every resume in this mode, retried until the input
                // method accepts it.
                repeatShowKeyBoard();
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        hideSoftwareKeyBoard();
        // Both outstanding UnrClient requests are cancelled so no result arrives while the screen
        // is paused.
        mUnrClient.cancelThread(mUnrGetTextThreadId);
        mUnrClient.cancelThread(mUnrSendTextThreadId);

        if (mEditText != null) {
            // Input is re-enabled and the spinner hidden so that a later show does not find the
            // field stuck in the loading state left by a send.
            hideLoading();
            activeTextInput();
        }

        stopRunnalbe();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecord = null;
        mUnrClient = null;
        mRdisClient = null;
        mEditText = null;
        mDeleteBtn = null;
        mMicBtn = null;
        mImeSendBtn = null;
        mBtvText = null;
        mInputMessageText = null;
        mErrorDialog = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a rebuilt view fetches the device text again in onResume.
        mIsTextSet = false;
        // A dialog still open when the view goes is dismissed here; dismissal also runs
        // errorTransaction through the dismiss listener.
        if(mErrorDialog != null && mErrorDialog.isShowing()){
            DevLog.d(mLogTag, "error dialog remains, dismiss");
            mErrorDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        int layoutId = RemoteLayoutConfig.getTextInputLayoutId(getActivity(),
                mRecord);
        // 0 means RemoteLayoutConfig has no text-input layout for this device, so the default
        // remote layout is used.
        if (layoutId == 0) {
            layoutId = R.layout.remote_default_layout;
        }
        return layoutId;
    }

    @Override
    public void onGetTextNotify(String text, ResultCode error) {
        DevLog.l(TAG, "getText onGetNotify");
        // Set before checking the result, so a failed fetch is not retried on the next resume; the
        // error dialog leads away from the screen instead.
        mIsTextSet = true;

        if (ResultCode.OK.equals(error)) {
            if (mEditText != null) {
                hideLoading();
                activeTextInput();
                
                mEditText.setText(text);
                // Places the cursor after the received text, e.g. after "abc" the cursor is at
                // index 3.
                mEditText.setSelection(mEditText.getText().length());
                showSoftwareKeyBoard();
            }
        } else {
            showErrorDialog(error);
        }
    }

    @Override
    public void onCancelNotify() {
        DevLog.l(TAG, "getText onCancelNotify");
    }

    @Override
    public void onSendTextNotify(ResultCode error) {
        DevLog.l(TAG, ">> onSendTextNotify  error : " + error);

        // The send result can arrive after the fragment has left its activity; there is then
        // nothing to close or show.
        if (getActivity() == null) {
            return;
        }

        if (ResultCode.OK.equals(error)) {
            closeTextInput(true);
        } else {
            showErrorDialog(error);
        }
    }

    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId,
                KeyEvent event) {
            // IME_NULL is what an Enter key reports, so a hardware Enter sends just like the Done
            // action; the spinner stays up until onSendTextNotify.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {
                sendText();
                inActiveTextInput();
                hideSoftwareKeyBoard();
                showLoading();
            }
            // Returns true in every case, so the editor never applies its own handling for any
            // action.
            return true;
        }
    };

    @Override
    public boolean onBackPressed() {
        DevLog.l(TAG, "onBackPressed");
        return super.onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Showing and hiding drive the same work as resume and pause; hiding also resets
        // mIsTextSet and mIsToClose so the next show fetches fresh text.
        if (!hidden) {
            DevLog.d(mLogTag, "onShown");
            onResume();
        }

        if (hidden) {
            DevLog.d(mLogTag, "onHidden");
            mIsTextSet = false;
            mIsToClose = false;
            onPause();
        }
    }

    @Override
    protected void onFinalDestroyView(View view) {
        DevLog.l(TAG, "onFinalDestroyView");
        super.onFinalDestroyView(view);
    }

    /**
     * Returns true when the key was consumed. Volume keys always are.
     * Btv key-mode keys are forwarded on key-up but still return false.
     */
    public boolean dispatchKey(KeyEvent event) {
        boolean isConsumed = false;

        if (mIsBtvTextInput) {
            // Volume keys go to the device with their action, so both the down and the up events
            // are forwarded.
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                mRdisClient.sendKeyEvent(event.getKeyCode(), event.getAction());
                isConsumed = true;
            } else if (!mIsBtvImeTextInput) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    DevLog.i(TAG, ">> onKeyDown   : " + event.getKeyCode());
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    onKeyUp(event.getKeyCode(), event);
                    DevLog.i(TAG, ">> onKeyUp   : " + event.getKeyCode());
                }
            }
        } else {
            // Normal mode forwards only key-down events that map to a volume command, each as one
            // HIT; unmapped keys and all key-ups are left unconsumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                String command = VolumeControlConfig.getIrccVolumeCommand(event
                        .getKeyCode());
                if (!TextUtils.isEmpty(command)) {
                    mUnrClient.sendKey(mRecord, command, UnrClient.Control.HIT,
                            1);
                    isConsumed = true;
                }
            }
        }

        return isConsumed;
    }

    public boolean isErrorDialogShowing() {
        return (mErrorDialog != null && mErrorDialog.isShowing());
    }

    public void setTextFromVoiceRecognize(String resultText) {
        if (mEditText != null) {
            // Normal mode replaces the whole field with the recognized text; the IME variant
            // inserts it at the cursor or over the selection.
            if (!mIsBtvImeTextInput) {
                // normal mode
                mEditText.setText(resultText);
            } else {
                // ime mode
                int start = mEditText.getSelectionStart();
                int end = mEditText.getSelectionEnd();
                Editable text = mEditText.getText();
                // min and max handle a selection made backwards, e.g. start 5 and end 2 replaces
                // characters 2 to 5.
                text.replace(Math.min(start, end), Math.max(start, end),
                        resultText);
                mEditText.setText(text);
            }

            mEditText.setSelection(mEditText.getText().length());
        }
    }

    public String getEditTextString() {
        String string = "";
        if (mEditText != null) {
            string = mEditText.getText().toString();
        }
        return string;
    }
    
    public void activityResultNotify(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only landscape-input results matter, and the key-by-key variant has no field to update,
        // so those cases return right after the base call.
        if ((mIsBtvTextInput && !mIsBtvImeTextInput)
                || requestCode != RemoteContainerFragment.LANDSCAPE_TEXTINPUT_MODE) {
            return;
        }

        FunctionFragment fragment = ((LauncherActivity) getActivity())
                .findFragmentById(mBeforeRemoteId);
        if (fragment instanceof RemoteContainerFragment) {
            ((RemoteContainerFragment) fragment).setIsTextInputLandscapeShowing(false);
        }

        // A cancelled landscape session hands back its typed text, copied into the normal-mode
        // field with the cursor at the end.
        if (resultCode == Activity.RESULT_CANCELED) {
            String text = data.getStringExtra(TextInputLandscapeActivity.class.getName());
            if (!mIsBtvTextInput) {
                //normal
                mEditText.setText(text);
                mEditText.setSelection(mEditText.getText().length());
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Closing is not done here but deferred through mIsToClose to the next onResume.
            if (data == null) {
                mIsToClose = true;
                return;
            } 
            
            boolean isAccessError = data
                    .getBooleanExtra(TextInputLandscapeActivity.class.getName() + "AccessError", false);
            // An access error from the landscape activity is handled like errorTransaction: the
            // device record is deleted and connection restarts, so no close is requested.
            if (isAccessError) {
                mUnrClient.deleteDevice(mUnrClient.getCurrentDeviceRecord());
                mUnrClient.clearCurrentDevice();
                MainActivity.startConnectWithClear(getActivity());
                mIsToClose = false;
            } else {
                mIsToClose = true;
            }
        }
    }

    protected boolean isBtvTextInput() {
        return mIsBtvTextInput;
    }
    
    private void activeTextInput() {
        if (mMicBtn != null) {
            // 255 is full opacity; inActiveTextInput uses 76, about 30 percent (76 / 255), to show
            // the disabled state.
            mMicBtn.setAlpha(255);
            mMicBtn.setOnClickListener(onClickMibBtnListener);
            mMicBtn.setBackgroundResource(R.drawable.btn_navibars);
        }
        
        if (mEditText != null) {
            mEditText.setEnabled(true);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
        }
        
        if (mDeleteBtn != null) {
            mDeleteBtn.setAlpha(255);
            // A new listener is attached on each call; it clears only the local field and sends
            // nothing to the device.
            mDeleteBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    if (mEditText != null) {
                        mEditText.setText("");
                    }
                }
            });
        }
        
        if (mInputMessageText != null) {
            mInputMessageText.setVisibility(View.VISIBLE);
        }
    }
    
    private void inActiveTextInput() {
        if (mMicBtn != null) {
            mMicBtn.setAlpha(76);
            // Removing the listeners makes the faded buttons ignore taps while a fetch or send is
            // pending.
            mMicBtn.setOnClickListener(null);
            mMicBtn.setBackgroundResource(R.drawable.btn_navibar_normal);
        }
        
        if (mEditText != null) {
            mEditText.setEnabled(false);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.clearFocus();
        }
        
        if (mDeleteBtn != null) {
            mDeleteBtn.setAlpha(76);
            mDeleteBtn.setOnClickListener(null);
        }
        
        if (mInputMessageText != null) {
            mInputMessageText.setVisibility(View.INVISIBLE);
        }
    }

    private boolean onKeyUp(int keyCode, KeyEvent event) {
        int unicodeDecimal = event.getUnicodeChar();

        // Unicode 0 marks a non-printing key and 10 is Enter; both go through the named-key switch
        // instead of being sent as characters.
        if (unicodeDecimal == 0 || unicodeDecimal == ASCII_ENTER) {
            // function key
            String output = "";
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                output = "";
                break;
            case KeyEvent.KEYCODE_DEL:
                output = "DEL";
                break;
            case KeyEvent.KEYCODE_SPACE:
                output = "SPACE";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                output = "LEFT";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                output = "RIGHT";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                output = "UP";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                output = "DOWN";
                break;
            default:
                // Function keys not listed are swallowed without echo and without being sent.
                return true;
            }

            // Echoes the key name, e.g. DEL shows "DEL", then sends the raw key code; mShouldClear
            // makes the next character start a new echo.
            mBtvText.setText(output);
            startFadeOut();
            mShouldClear = true;

            mRdisClient.sendKeyEvent(event.getKeyCode());
        } else {
            // normal key
            String output = Character.toString((char) unicodeDecimal);

            // Typing "a" then "b" shows "ab"; after a function key, typing "c" shows only "c".
            if (mShouldClear) {
                mBtvText.setText(output);
            } else {
                String text = mBtvText.getText() + output;
                mBtvText.setText(text);
            }

            startFadeOut();

            mShouldClear = false;

            try {
                // The single character is encoded as US-ASCII and its one byte is sent as the
                // code, e.g. "a" gives 97.
                byte[] bytesAscii = output.getBytes("US-ASCII");
                int keycode = bytesAscii[0]; // key code
                mRdisClient.sendAsciiCode(keycode);
            } catch (UnsupportedEncodingException e) {
                DevLog.stackTrace(e);
            }
        }

        // Enter is also sent as a key event above, then the screen returns to the previous remote.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // editing done close
            closeTextInput(true);
        }

        return true;
    }

    private void closeTextInput(boolean isAnimated) {
        // With no container id, or if it does not resolve to a RemoteContainerFragment, closing
        // does nothing.
        if (mBeforeRemoteId != null) {
            FunctionFragment fragment = ((LauncherActivity) getActivity())
                    .findFragmentById(mBeforeRemoteId);
            if (fragment instanceof RemoteContainerFragment) {
                ((RemoteContainerFragment) fragment)
                        .moveToRemote(isAnimated);
            }
        }
    }

    private boolean showSoftwareKeyBoard() {
        DevLog.i("showSoftwareKeyBoard");

        boolean isShown = true;

        if (getActivity() == null) {
            // Reports success when detached, which stops the retry loop in repeatShowKeyBoard.
            return isShown;
        }
        InputMethodManager imm = (InputMethodManager) (getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE));

        View view = null; 

        // The target view follows the mode: the edit field, except in the key-by-key variant,
        // which uses mBtvText.
        if (!mIsBtvTextInput) {
            view = mEditText;
        } else {
            if (mIsBtvImeTextInput) {
                view = mEditText;
            } else {
                view = mBtvText;
            }
        }

        view.requestFocusFromTouch();
        // false from showSoftInput makes repeatShowKeyBoard try again after REPEAT_INTERVAL;
        // restartInput makes the input method reconnect to the view.
        isShown = imm.showSoftInput(view, 0);
        imm.restartInput(view);
        return isShown;
    }

    private void hideSoftwareKeyBoard() {
        DevLog.i("hideSoftwareKeyBoard");
        
        if (getActivity() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = null;

        if (!mIsBtvTextInput) {
            view = mEditText;
        } else {
            if (mIsBtvImeTextInput) {
                view = mEditText;
            } else {
                view = mBtvText;
            }
        }

        view.clearFocus();
        // The window token of the same mode-selected view used for showing is passed to hide the
        // keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showLoading() {
        if (getView() == null) {
            return;
        }
        // The progress bar is looked up each time and may be absent from the layout; it is GONE
        // when hidden, so it takes no space.
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.text_input_progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (getView() == null) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.text_input_progressbar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void sendText() {
        if (mUnrClient != null && mEditText != null) {
            // Marks the request as a send for error wording, and cancels any earlier send so only
            // the latest text is in flight.
            mIsToSend = true;
            mUnrClient.cancelThread(mUnrSendTextThreadId);
            mUnrSendTextThreadId = mUnrClient.sendText(mEditText.getText()
                    .toString(), this);
        }
    }

    private void showErrorDialog(ResultCode error) {
        int messageId = 0;
        // Reset on every call, so only an access-error dialog leads errorTransaction to drop the
        // device.
        mIsAccessError = false;

        if (ResultCode.WiFiError.equals(error)) {
            messageId = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
        } else if (ResultCode.NetworkError.equals(error)) {
            messageId = R.string.IDMR_TEXT_CAUTION_NETWORK_STRING;
        } else if (ResultCode.AccessError.equals(error)) {
            messageId = R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
            mIsAccessError = true;
        } else if (ResultCode.ServerError.equals(error)) {
            messageId = R.string.IDMR_TEXT_CAUTION_SERVER_STRING;
        } else if (ResultCode.UnavailableError.equals(error)
                || ResultCode.NotAcceptable.equals(error)) {
            // Unavailable and NotAcceptable share a result code meaning but are worded by
            // direction, using mIsToSend.
            if (mIsToSend) {
                messageId = R.string.IDMR_TEXT_CAUTION_TEXT_SEND_STRING;
            } else {
                messageId = R.string.IDMR_TEXT_CAUTION_TEXT_RECEIVE_STRING;
            }
        } else {
            messageId = R.string.IDMR_TEXT_CAUTION_CLIENT_STRING;
        }

        // The message is chosen before this check, but no dialog is built without an activity.
        if (getActivity() == null) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder.setMessage(messageId);
        // The OK button has no listener of its own; it just dismisses, which runs
        // onDismissListener.
        alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING,
                null);
        mErrorDialog = alertDialogBuilder.create();

        mErrorDialog.setOnDismissListener(onDismissListener);
        try {
            mErrorDialog.show();
        } catch (WindowManager.BadTokenException e) {
            DevLog.e("MediaRemote(TextInputActivity)", "Send Text Error Dialog : BadTokenException");
            mErrorDialog = null;
        }
    }

    private final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            // Every dismissal, by button, back key or onDestroyView, continues to
            // errorTransaction.
            errorTransaction();
        }
    };

    private void errorTransaction() {
        if (getActivity() == null) {
            return;
        }

        // Access errors delete the current device record and restart connection from MainActivity;
        // any other error just returns to the previous remote screen.
        if (mIsAccessError) {
            mUnrClient.deleteDevice(mUnrClient.getCurrentDeviceRecord());
            mUnrClient.clearCurrentDevice();
            MainActivity.startConnectWithClear(getActivity());
        } else {
            closeTextInput(true);
        }
    }

    private void startFadeOut() {
        if (mBtvText == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        Animation anim;
        anim = AnimationUtils.loadAnimation(getActivity(), R.anim.btv_keyboard_text_alpha);
        anim.reset();
        // setFillAfter keeps the end state of the animation; the listener then empties the text,
        // so each key restarts the fade of the latest echo.
        anim.setFillAfter(true);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mBtvText.setText("");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        mBtvText.startAnimation(anim);
    }

    private void repeatShowKeyBoard() {
        // Each call replaces mRunnable, so stopRunnalbe removes only the most recent loop; the
        // loop retries every 300 ms until the keyboard shows or the fragment pauses.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (showSoftwareKeyBoard()) {
                    // true is show OK
                    stopRunnalbe();
                } else {
                    mHandler.postDelayed(this, REPEAT_INTERVAL);
                }
            }
        };

        mHandler.postDelayed(mRunnable, REPEAT_INTERVAL);
    }

    private void stopRunnalbe() {
        // Removes queued runs of the current runnable; called from onPause and when the keyboard
        // has shown.
        mHandler.removeCallbacks(mRunnable);
        return;
    }
}
