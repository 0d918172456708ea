/*
 * Turns a finger lift on the keyboard button into a switch from the full remote to its text-input
 * screen, without animation. The constructor's context is cast to LauncherActivity on every lift,
 * so it must be that activity or a ClassCastException follows.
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
 * @Class RdisKeyboardButtonController
 * @brief  RDIS向けfull remoteボタンのクラス
 * @note
 * - full->text 入力用ボタン
 */
public class RdisKeyboardButtonController implements OnRemoteButtonListener {

    private final Context mContext;

    public RdisKeyboardButtonController(Context context) {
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
        // Only ACTION_UP acts; down and move events return false and are left to other handlers.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            FunctionFragment fragment = ((LauncherActivity) mContext)
                    .findFragmentById("service:sony.com:mediaremote:fullremote");
            if (fragment instanceof FullRemoteContainerFragment) {
                ((FullRemoteContainerFragment) fragment).moveToTextInputWithoutAnim();
            }
            // The lift counts as consumed even when no full-remote fragment is found.
            isConsumed = true;
        }
        return isConsumed;
    }
}
