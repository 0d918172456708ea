/*
 * Runs a text entry screen that sends typed or spoken text to the current remote device in one of
 * three modes chosen in onCreate from the device record. In touch mode the EditText content goes
 * out through UnrClient.sendText, and the outcome returns through onSendTextNotify. In the IME
 * mode, a send button pushes the whole string over the RdisClient. In the key mode, each hardware
 * key is forwarded one by one over the RdisClient while a short echo fades out on screen. onResume
 * opens the Rdis connection and onPause closes it, and finish builds the result handed back to the
 * caller.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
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
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.VoiceRecognitionFragment;
import com.draratro.seconddisplay.functions.remote.rdis.RdisClient;
import com.draratro.seconddisplay.functions.remote.rdis.SessionRdisClient;
import com.draratro.seconddisplay.view.R;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TextInputLandscapeActivity extends FragmentActivity implements UnrClient.SendTextNotify,
        VoiceRecognitionFragment.VoiceRecognitionListener {

    private final String TAG = TextInputLandscapeActivity.class.getSimpleName();

    // Maximum character count to input
    private final int INPUT_MAX = 512;

    /**
     * The line-feed code point; onKeyUp keeps it out of the printable-character path so Enter is
     * sent as a key event instead.
     */
    private final int ASCII_ENTER = 10;

    private RdisClient mRdisClient;
    /**
     * True selects one of the two RdisClient modes (IME or key); false selects touch mode over
     * UnrClient. The IME flag below is only consulted when this one is true.
     */
    private boolean mIsBtvTextInput = false;
    private boolean mIsBtvImeTextInput = false;

    private EditText mEditText;
    private ImageView mDeleteBtn;
    private ImageButton mMicBtn;
    private TextView mMessageText;
    private TextView mBtvText;
    private Button mImeSendBtn;
    private UnrClient mUnrClient;

    /**
     * Set when sendText starts a request and cleared on each touch-mode resume; showErrorDialog
     * uses it to word Unavailable and NotAcceptable errors as a send failure rather than a receive
     * failure.
     */
    private boolean mIsToSend = false;
    private AlertDialog mErrorDialog;
    /**
     * Written by showErrorDialog and returned to the caller by finish once the field has been
     * disabled by a send attempt.
     */
    private boolean mIsAccessError = false;

    private DeviceRecord mRecord;

    /**
     * True makes the next printable key replace the echo text, false makes it append. A special
     * key sets it true and a printable key sets it false, so "a", "b" shows "ab", then DEL shows
     * "DEL", then "c" shows just "c".
     */
    private boolean mShouldClear = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaRemote mediaRemoteApp = (MediaRemote) this.getApplication();

        // On this path nothing else is initialised, so every client and view field stays null;
        // onResume and finish rely on those null checks, and finish returns RESULT_CANCELED here.
        if (!mediaRemoteApp.isMainExisting()) {
            MainActivity.restartApplication(this);
            this.finish();
        } else {

            // Window features must be requested before setContentView further down.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            mUnrClient = ((MediaRemote) this.getApplication()).getUnrClient();
            mRecord = mUnrClient.getCurrentDeviceRecord();
            mIsBtvTextInput = DeviceConfig.isBtvRemoteType(mRecord.getRemoteType());
            mIsBtvImeTextInput = RemoteLayoutConfig.isImeSupported(mRecord);

            // A zero layout id means no mode-specific layout was found, so the default remote
            // layout is shown instead.
            int layoutId = RemoteLayoutConfig.getTextInputLayoutId(this, mRecord);
            if (layoutId == 0) {
                layoutId = R.layout.remote_default_layout;
            }
            this.setContentView(layoutId);

            // Touch-mode views may be absent from the chosen layout, which is why each lookup is
            // null-checked before use.
            if (mIsBtvTextInput == false) {
                // Setting of Screen Touch
                mEditText = (EditText) findViewById(R.id.text_input_edittext);
                if (mEditText != null) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.setEnabled(true);
                    mEditText.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(INPUT_MAX)
                    });
                    // A single line with the Done action makes Enter raise an editor action, which
                    // onEditorActionListener turns into a send.
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    mEditText.setSingleLine();
                    mEditText.setOnEditorActionListener(onEditorActionListener);
                }
                mDeleteBtn = (ImageView) findViewById(R.id.text_input_delete_editbtn);
                if (mDeleteBtn != null) {
                    mDeleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mEditText != null) {
                                mEditText.setText("");
                            }
                        }
                    });
                }

                mMicBtn = (ImageButton) findViewById(R.id.text_input_micbtn);
                // The mic button is only shown and wired when at least one installed activity
                // handles speech recognition; otherwise it keeps the layout's own visibility.
                PackageManager pm = this.getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

                if (activities.size() != 0 && mMicBtn != null) {
                    mMicBtn.setVisibility(View.VISIBLE);
                    mMicBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VoiceRecognitionFragment.start(getSupportFragmentManager(),
                                    TextInputLandscapeActivity.this);
                        }
                    });
                }
                mMessageText = (TextView) findViewById(R.id.text_input_message_text);
                ProgressBar progressBar =
                        (ProgressBar) findViewById(R.id.text_input_progressbar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

            } else { // Keyboard Text Input
                // A missing or non-numeric Rdis port leaves the port at 0 rather than failing the
                // screen.
                int port = 0;
                try {
                    port = Integer.parseInt(mRecord.getRdisPort());
                } catch (NumberFormatException e) {
                    // Nothing to do.
                }
                // Only the connection details are stored here; the connection itself is opened in
                // onResume and closed in onPause.
                mRdisClient = SessionRdisClient.getInstance();
                mRdisClient.setConnectionInfo(mUnrClient.createDeviceId(), port
                        ,mUnrClient.getIpAddress(mRecord));

                // Unlike touch mode, the IME branch does not null-check its views, so its layout
                // has to contain the edit text, send button and message text.
                if (mIsBtvImeTextInput) {
                    // IME Text Input
                    mEditText = (EditText) findViewById(R.id.text_input_edittext);
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.setEnabled(true);
                    mEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);

                    mImeSendBtn = (Button) findViewById(R.id.text_input_ime_sendbtn);
                    mImeSendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The success message is shown straight after handing the string to
                            // the RdisClient, without waiting for any reply; disableTextView
                            // blocks further edits and a second send.
                            mRdisClient.sendStringEvnet(mEditText.getText().toString());
                            disableTextView();
                            mMessageText = (TextView) findViewById(R.id.text_input_message_text);
                            mMessageText
                                    .setText(R.string.IDMR_TEXT_ANDROID_REMOTE_TEXT_SEND_SUCCESS_MESSAGE_STRING);
                            mMessageText.setVisibility(View.VISIBLE);
                            TextInputLandscapeActivity.this.setResult(RESULT_OK);
                        }
                    });
                    mImeSendBtn.setVisibility(View.VISIBLE);

                    mMicBtn = (ImageButton) findViewById(R.id.text_input_micbtn);
                    PackageManager pm = this.getPackageManager();
                    List<ResolveInfo> activities =
                            pm.queryIntentActivities(
                                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

                    if (activities.size() != 0 && mMicBtn != null) {
                        mMicBtn.setVisibility(View.VISIBLE);
                        mMicBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               VoiceRecognitionFragment.start(getSupportFragmentManager(),
                                        TextInputLandscapeActivity.this);
                            }
                        });
                    }
                } else {
                    // Default Text Input
                    mBtvText = (TextView) findViewById(R.id.btv_keyboard_text);
                    if (mBtvText != null) {
                        mBtvText.setText("");
                        mBtvText.setFocusable(true);
                        mBtvText.setFocusableInTouchMode(true);
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        // mUnrClient is null when onCreate took the restart path, so this block is skipped in that
        // case.
        if (mIsBtvTextInput == false && mUnrClient != null) {
            if (mEditText != null) {
                mEditText.requestFocus();

                // The launch text fills the field once; later resumes keep what the user typed or
                // spoke since.
                Intent inputText = this.getIntent();
                if (inputText != null && inputText.hasExtra(TextInputFragment.class.getName())) {
                    mEditText.setText(inputText.getStringExtra(TextInputFragment.class.getName()));
                    inputText.removeExtra(TextInputFragment.class.getName());

                    // Set cursor to the end
                    mEditText.setSelection(mEditText.getText().length());
                }
            }
            // A fresh resume starts with no pending send, so later Unavailable or NotAcceptable
            // errors are treated as receive errors until sendText runs again.
            mIsToSend = false;
        }

        // Reconnects on every resume to match the disconnect in onPause, so the session only stays
        // open while the screen is in the foreground.
        if (mIsBtvTextInput == true && mRdisClient != null) {
            mRdisClient.connect(this);

            if (mEditText != null) {
                mEditText.requestFocus();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(mIsBtvTextInput == true && mRdisClient != null){
            mRdisClient.disconnect();
        }
        super.onPause();
    }

    @Override
    public void finish() {
        // In touch mode an enabled field means nothing was sent, so the current text goes back
        // with RESULT_CANCELED for the caller to restore. A disabled field means a send was
        // attempted, so RESULT_OK carries the access-error flag under the class name plus
        // "AccessError".
        if (mIsBtvTextInput == false) {
            if (mEditText == null) {
                setResult(RESULT_CANCELED);
            } else {
                if (mEditText.isEnabled()) {
                    Intent data = new Intent();
                    data.putExtra(TextInputLandscapeActivity.class.getName(), mEditText.getText()
                            .toString());
                    setResult(RESULT_CANCELED, data);
                } else {
                    Intent data = new Intent();
                    data.putExtra(TextInputLandscapeActivity.class.getName() + "AccessError",
                            mIsAccessError);
                    setResult(RESULT_OK, data);
                }
            }
        } else {
            // Keyboard text input
            if (mIsBtvImeTextInput) {
                // Which view takes focus follows the same IME check used in onCreate, since only
                // that view was set up.
                mEditText.clearFocus();
            } else {
                mBtvText.clearFocus();
            }
        }
        super.finish();
    }

    /**
     * Close this activity when hardKeyboardHidden is
     * {@link Configuration#HARDKEYBOARDHIDDEN_YES} or the D-pad is hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes with RESULT_OK when the hardware keyboard is hidden, or when the device navigates
        // by D-pad and that D-pad becomes hidden.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
                || (newConfig.navigation == Configuration.NAVIGATION_DPAD && newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES)) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key mode intercepts keys. Volume keys are forwarded together with their action for
        // both press and release, and all other keys are handled on release by onKeyUp.
        if (mIsBtvTextInput == true && mIsBtvImeTextInput == false) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                mRdisClient.sendKeyEvent(event.getKeyCode(), event.getAction());
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Key downs are consumed; keys are handled on release
                DevLog.i(TAG, ">> onKeyDown   : " + event.getKeyCode());
                return true;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onKeyUp(event.getKeyCode(), event);
                DevLog.i(TAG, ">> onKeyUp   : " + event.getKeyCode());
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mIsBtvTextInput == true && mIsBtvImeTextInput == false) {
            // getUnicodeChar returns 0 for keys with no printable character, such as arrows or
            // DEL; those keys and Enter fall through to the named-key switch below.
            final int unicodeChar = event.getUnicodeChar();
            if (unicodeChar != 0 && unicodeChar != ASCII_ENTER)
            {
                final String str = Character.toString((char) unicodeChar);
                if (mShouldClear) {
                    mBtvText.setText(str);
                } else {
                    String current = mBtvText.getText() + str;
                    mBtvText.setText(current);
                }
                startFadeOut();
                mShouldClear = false;
                try {
                    // Pressing 'a' yields code point 97, so the string "a" encodes to the single
                    // byte 97 and sendAsciiCode(97) is sent. A character outside US-ASCII encodes
                    // to the replacement byte '?'.
                    int keycode = str.getBytes("US-ASCII")[0];
                    mRdisClient.sendAsciiCode(keycode);
                } catch (UnsupportedEncodingException e) {
                    DevLog.stackTrace(e);
                }
            } else {
                String str = null;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DEL:
                        str = "DEL";
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        str = "UP";
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        str = "DOWN";
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        str = "RIGHT";
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        str = "LEFT";
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter shows an empty echo but is still forwarded as a key event below.
                        str = "";
                        break;
                    case KeyEvent.KEYCODE_SPACE:
                        str = "SPACE";
                        break;
                    // Any other non-printable key is consumed without an echo and without being
                    // sent.
                    default:
                        return true;
                }
                mBtvText.setText(str);
                startFadeOut();
                mShouldClear = true;
                // Unlike the volume keys in dispatchKeyEvent, only the key code is sent here, once
                // per release.
                mRdisClient.sendKeyEvent(event.getKeyCode());
            }

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            }
        }
        // Always reports the key as handled, so releases never reach the default handling.
        return true;
    }

    /*
     * Appends recognized speech to the EditText in touch and IME text input.
     */
    @Override
    public void onVoiceRecognized(String resultText) {
        // Recognized speech is appended after a space. On an empty field "hello" becomes " hello".
        // Nothing recognized (null) leaves the field as it is.
        if (mIsBtvTextInput == false || (mIsBtvTextInput == true && mIsBtvImeTextInput == true)) {
            if (mEditText != null && resultText != null) {
                mEditText.setText(mEditText.getText() + " " + resultText);
                // Set cursor to the end.
                mEditText.setSelection(mEditText.getText().length());
            }
        }
    }

    /*
     * Sends the text when the IME action is done.
     */
    private final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL is included so that Enter from a hardware keyboard, which arrives without
            // the Done action, also sends.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_NULL) {
                // The field is disabled before sending so it cannot change while the request is in
                // flight; finish also relies on the disabled state to report that a send happened.
                disableTextView();
                sendText();
            }
            return true;
        }
    };

    @Override
    public void onSendTextNotify(Response.ResultCode error) {
        // Both outcomes set RESULT_OK, so the caller learns that a send was attempted; the failure
        // details only appear in the dialog and, for access errors, in the extra added by finish.
        if (Response.ResultCode.OK.equals(error)) {
            mMessageText.setText(R.string.IDMR_TEXT_ANDROID_REMOTE_TEXT_SEND_SUCCESS_MESSAGE_STRING);
            mMessageText.setVisibility(View.VISIBLE);
        } else {
            mMessageText.setText(R.string.IDMR_TEXT_ANDROID_REMOTE_TEXT_SEND_FAIL_MESSAGE_STRING);
            mMessageText.setVisibility(View.VISIBLE);
            showErrorDialog(error);
        }
        TextInputLandscapeActivity.this.setResult(RESULT_OK);
    }

    @Override
    public void onCancelNotify() {
        // NOP.
    }

    /**
     * Greys out the mic and delete buttons at alpha 0x4C (76 of 255) and drops their click
     * listeners. It also locks the edit field and hides the IME send button, which makes every
     * send one-shot for the life of the screen.
     */
    private void disableTextView() {
        if (mMicBtn != null) {
            mMicBtn.setAlpha(0x4C);
            mMicBtn.setOnClickListener(null);
            mMicBtn.setBackgroundResource(R.drawable.btn_navibar_normal);
        }

        if (mDeleteBtn != null) {
            mDeleteBtn.setAlpha(0x4C);
            mDeleteBtn.setOnClickListener(null);
        }

        if (mEditText != null) {
            mEditText.setEnabled(false);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
            mEditText.clearFocus();
        }

        if (mImeSendBtn != null) {
            mImeSendBtn.setVisibility(Button.INVISIBLE);
            mImeSendBtn.setOnClickListener(null);
        }

    }

    /**
     * The result arrives later through onSendTextNotify, because this activity is passed as the
     * callback.
     */
    private void sendText() {
        if (mUnrClient != null && mEditText != null) {
            mIsToSend = true;
            mUnrClient.sendText(mEditText.getText().toString(), this);
        }
    }

    /**
     * Maps the result code to a caution message; any code not listed falls back to the
     * client-error text. The access flag is cleared first so only the most recent error counts.
     */
    private void showErrorDialog(final Response.ResultCode error) {
        int id;
        mIsAccessError = false;
        if (Response.ResultCode.WiFiError.equals(error)) {
            id = R.string.IDMR_TEXT_CAUTION_WIFI_STRING;
        } else if (Response.ResultCode.NetworkError.equals(error)) {
            id = R.string.IDMR_TEXT_CAUTION_NETWORK_STRING;
        } else if (Response.ResultCode.AccessError.equals(error)) {
            mIsAccessError = true;
            id = R.string.IDMR_TEXT_CAUTION_ACCESS_STRING;
        } else if (Response.ResultCode.ServerError.equals(error)) {
            id = R.string.IDMR_TEXT_CAUTION_SERVER_STRING;
        } else if (Response.ResultCode.UnavailableError.equals(error)
                || Response.ResultCode.NotAcceptable.equals(error)) {
            // Unavailable and NotAcceptable share a branch, and mIsToSend decides whether the
            // message speaks of sending or receiving text.
            if (mIsToSend) {
                id = R.string.IDMR_TEXT_CAUTION_TEXT_SEND_STRING;
            } else {
                id = R.string.IDMR_TEXT_CAUTION_TEXT_RECEIVE_STRING;
            }
        } else {
            id = R.string.IDMR_TEXT_CAUTION_CLIENT_STRING;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TextInputLandscapeActivity.this);
        alertDialogBuilder.setMessage(id);
        alertDialogBuilder.setPositiveButton(R.string.IDMR_TEXT_COMMON_OK_STRING, null);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mErrorDialog = alertDialogBuilder.create();
        // Showing a dialog can throw BadTokenException if the activity window is no longer valid;
        // the error is logged and the dialog reference is dropped instead of crashing.
        try {
            mErrorDialog.show();
        } catch (WindowManager.BadTokenException e) {
            DevLog.e("MediaRemote(TextInputActivity)", "Send Text Error Dialog : BadTokenException");
            mErrorDialog = null;
        }
    }

    /**
     * Starts the fade out animation of the Textview.
     */
    private void startFadeOut() {
        // Called after every key echo. fillAfter keeps the faded-out state once the animation
        // stops, and the end listener empties the echo text.
        if (mBtvText != null) {
            Animation alphaAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.btv_keyboard_text_alpha);
            alphaAnimation.reset();
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBtvText.setText("");
                }
            });
            mBtvText.startAnimation(alphaAnimation);
        }
    }
}
