/*
 * Starts voice recognition on the full remote when the microphone button is released. On each
 * ACTION_UP it looks up the full-remote fragment by its service id through the LauncherActivity
 * that the constructor's context must be, then passes that same id to the fragment's
 * startVoiceRecognition.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.FullRemoteContainerFragment;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;

/**
 * RDIS向けfull remoteボタンのクラス
 * @note
 * 音声ボタン。
 */
public class RdisMicButtonController implements OnRemoteButtonListener {

    private final Context mContext;

    public RdisMicButtonController(Context context) {
        mContext = context;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        boolean isConsumed = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            FunctionFragment fragment = ((LauncherActivity) mContext)
                    .findFragmentById("service:sony.com:mediaremote:fullremote");
            if (fragment != null && fragment instanceof FullRemoteContainerFragment) {
                ((FullRemoteContainerFragment) fragment).startVoiceRecognition("service:sony.com:mediaremote:fullremote");
            }

            // Returns true for the lift even if the fragment is missing or of another type, while
            // any other action returns false.
            isConsumed = true;
        }
        return isConsumed;
    }
}
