/*
 * Shows the outcome of a share attempt, and the OK button closes it through the activity's back
 * handling. Callers set a network-error flag or a result code before the fragment resumes.
 * onResume then picks the text, with the network flag taking precedence. The flag is cleared after
 * one display, while the result code is kept and shown again on each resume.
 */
package com.draratro.seconddisplay.functions.socialsharing;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.common.social.SNResponse;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.view.R;

/**
 * This class displays the share results.<br>
 * Layout is defined in social_message_fragment.xml.
 */
public class SocialMessageFragment extends FunctionFragment {

    /** TAG */
    private static final String TAG = SocialMessageFragment.class.getSimpleName();
    /** Display message */
    TextView mTextView;
    /** Message type */
    SNResponse.SNResultCode mSNResultCode;
    /**
     * Cleared once shown, so a later resume falls back to the result code.
     */
    private boolean mIsNetworkError = false;

    /**
     * Return Layout ID.
     * @return Layout ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.social_message_fragment;
    }

    /**
     * Set the Layout View.
     * @param view Layout View
     * @param savedInstanceState Instance State
     */
    @Override
    public void onInitialCreateView(View view, Bundle savedInstanceState) {
        mTextView = (TextView) view.findViewById(R.id.message_text);
        TextView acceptBtn = (TextView) view.findViewById(R.id.accept_btn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevLog.i(TAG, "click OK button");
                // Closing goes through the activity's back handling rather than removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Do part to display the message.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Before onInitialCreateView the text view is null and nothing is set; with neither the
        // flag nor a code, the layout's own text stays.
        if (mTextView != null) {
            if (mIsNetworkError) {
                mTextView.setText(R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING);
                mIsNetworkError = false;
            } else if (mSNResultCode != null) {
                transactError();
            }
        }
    }

    /**
     * Switch in the message according to the message.
     */
    private void transactError() {
        // TokenExpired, Error and any code not listed all map to the retry message, and
        // SocetTimeoutError shares the network text used by the flag path.
        switch (mSNResultCode) {
        case SUCCESS:
            mTextView.setText(R.string.IDMR_TEXT_COMPLETE_SHARE_STRING);
            break;
        case TokenExpired:
            mTextView.setText(R.string.IDMR_TEXT_FAILED_SHARE_RETRY_STRING);
            break;
        case NotAcceptableTimeStamp:
            mTextView.setText(R.string.IDMR_TEXT_CAUTION_MOBILE_TIME_STRING);
            break;
        case SocetTimeoutError:
            mTextView.setText(R.string.IDMR_TEXT_CAUTION_NETWORK_SHORT_STRING);
            break;
        case SSLError:
            mTextView.setText(R.string.IDMR_TEXT_CAUTION_SSL_SERVER_STRING);
            break;
        case Error:
            mTextView.setText(R.string.IDMR_TEXT_FAILED_SHARE_RETRY_STRING);
            break;
        default:
            DevLog.i(TAG, "transactError default");
            mTextView.setText(R.string.IDMR_TEXT_FAILED_SHARE_RETRY_STRING);
            break;
        }
    }

    /**
     * Set the message type.
     * @param resultCode message type
     */
    public void setResultCode(SNResponse.SNResultCode resultCode) {
        // Only read in onResume, so a code set while the fragment is already resumed shows on the
        // next resume.
        mSNResultCode = resultCode;
    }

    public void setIsNetworkError(boolean isNetworkError) {
        // Overrides any result code on the next onResume.
        mIsNetworkError = isNetworkError;
    }
}
