/*
 * Runs one speech recognition as a fragment without a view, reports the result to a listener, then
 * removes itself. start adds the fragment, and onCreate launches the system recognizer or offers
 * an install dialog when none is present. onActivityResult reports null, a single result, or the
 * user's pick from a candidates dialog. Dismissing that dialog ends the fragment, and a saved flag
 * tells a recreated instance whether the dialog had been up.
 */
package com.draratro.seconddisplay.functions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognitionFragment extends Fragment implements DialogInterface.OnDismissListener {
    private static final String LOG_TAG = VoiceRecognitionFragment.class.getSimpleName();

    public interface VoiceRecognitionListener {
        void onVoiceRecognized(String recognizedText);
    }

    private static final int REQUEST_VOICE_RECOGNITION = 0;
    private static final String VOICE_SEARCH_APP_PACKEAGE =
        "com.google.android.voicesearch.x";
    private static final String KEY_HAS_RESULT = "has_result";
    /**
     * Set only through the private constructor, so a fragment recreated by the system has none,
     * and onActivityResult then finishes without reporting.
     */
    private VoiceRecognitionListener mListener;
    private AlertDialog mCandidatesDialog;

    /**
     * Adds the fragment with no container or tag; recognition starts from its onCreate.
     */
    public static void start(FragmentManager fm, VoiceRecognitionListener listener) {
        fm.beginTransaction().add(new VoiceRecognitionFragment(listener), null).commit();
    }

    /**
     * Used by the framework to recreate the fragment; it leaves the listener null.
     */
    public VoiceRecognitionFragment() {
        //empty
    }

    private VoiceRecognitionFragment(VoiceRecognitionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DevLog.l(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // A saved state means recreation, so no second recognizer is launched.
        if( savedInstanceState != null ) {
            boolean hasResult = savedInstanceState.getBoolean(KEY_HAS_RESULT);
            DevLog.d(LOG_TAG, "configuration changed: hasResult = " + hasResult);
            // The dialog was dismissed in onDestroy and is not rebuilt, so the fragment removes
            // itself.
            if( hasResult ) {
                finish();
            }
        } else {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            PackageManager pm = getActivity().getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
            // Checks for any activity that handles the speech intent before launching it.
            if (activities == null || activities.size() == 0) {
                //No speech recognizer is installed
                AppInstallDialogFragment.showDialog(getFragmentManager(), VOICE_SEARCH_APP_PACKEAGE);
                finish();
                return;
            }

            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
            try {
                startActivityForResult(intent, REQUEST_VOICE_RECOGNITION);
            } catch(ActivityNotFoundException e) {
                DevLog.stackTrace(e);
                finish();
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        DevLog.l(LOG_TAG, "onDestroy");
        super.onDestroy();
        // Dismissing here also fires onDismiss, whose finish is guarded by isAdded.
        if( isShowingCandidatesDialog() ) {
            mCandidatesDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DevLog.d(LOG_TAG, "onSaveInstanceState");
        // Records whether candidates were on screen so onCreate can act on it after recreation.
        outState.putBoolean(KEY_HAS_RESULT, isShowingCandidatesDialog());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DevLog.l(LOG_TAG, "onActivityResult");
        if( mListener == null ) {
            DevLog.w(LOG_TAG, "VoiceRecognitionListener is not registered");
            finish();
            return;
        }

        if( resultCode != Activity.RESULT_OK ) {
            DevLog.d(LOG_TAG, "Voice Recognition canceled");
            mListener.onVoiceRecognized(null);
            finish();
            return;
        }

        final ArrayList<String> results =
            data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        final int resultNum = results.size();

        // No results and a cancelled recognition both report null; a single result is passed
        // straight on without asking.
        if( resultNum <= 0 ) {
            mListener.onVoiceRecognized(null);
            finish();
        } else if( resultNum == 1 ) {
            mListener.onVoiceRecognized(results.get(0));
            finish();
        } else {
            // Several results, for example three guesses, become three list rows in the order the
            // recognizer gave them.
            CharSequence[] candidates = new CharSequence[ resultNum ];
            for( int i=0; i<resultNum; i++ ) {
                candidates[i] = results.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.IDMR_TEXT_COMMON_DID_YOU_MEAN_STRING);
            builder.setNegativeButton(R.string.IDMR_TEXT_COMMON_CANCEL_STRING,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListener.onVoiceRecognized(null);
                        }
            });
            builder.setItems(candidates, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row, the same index as in results.
                    mListener.onVoiceRecognized(results.get(which));
                }
            });
            // Back or a touch outside cancels the dialog, which reports null as Cancel does.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mListener.onVoiceRecognized(null);
                }
            });
            mCandidatesDialog = builder.create();
            // Each way out of the dialog ends in a dismiss, so onDismiss is where the fragment
            // removes itself.
            mCandidatesDialog.setOnDismissListener(this);
            mCandidatesDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DevLog.l(LOG_TAG, "onDismiss");
        finish();
    }

    /**
     * Can run after the fragment is already removed, for example through the dismiss in onDestroy,
     * hence the isAdded check; commitAllowingStateLoss lets the removal go through after state has
     * been saved.
     */
    private void finish() {
        if( !isAdded() ) {
            DevLog.d(LOG_TAG, "could not finish because not added");
            return;
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private boolean isShowingCandidatesDialog() {
        return mCandidatesDialog != null && mCandidatesDialog.isShowing();
    }

}
