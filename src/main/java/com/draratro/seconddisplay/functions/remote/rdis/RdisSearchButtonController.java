/*
 * Sends a fixed key code to the RDIS client, then opens the text-input screen of whichever remote
 * is showing, when the search button is released. The key code and client come from the
 * constructor; the context must be a LauncherActivity, since it is cast on each lift to reach the
 * RemoteManager and the fragment lookup.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.FreePadContainerFragment;
import com.draratro.seconddisplay.functions.remote.FullRemoteContainerFragment;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;
import com.draratro.seconddisplay.functions.remote.RemoteManager;
import com.draratro.seconddisplay.functions.remote.SimpleRemoteContainerFragment;

/**
 * RDIS向けfull remoteボタンのクラス
 */
public class RdisSearchButtonController implements OnRemoteButtonListener {

    private final Context mContext;
    private final int mKeyCode;
    RdisClient mRdisClient;

    public RdisSearchButtonController(Context context, RdisClient rdisClient, int actionKeyCode) {
        mContext = context;
        mRdisClient = rdisClient;
        mKeyCode = actionKeyCode;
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
            // The key goes out before the screen switch and is sent whether or not a matching
            // remote fragment is found.
            mRdisClient.sendKeyEvent(mKeyCode);

            RemoteManager remoteManager = ((LauncherActivity) mContext).getRemoteManager();
            FunctionFragment currentRemote = ((LauncherActivity) mContext).findFragmentById(remoteManager.getCurrentFragmentId());
            // Only the simple, full and free-pad containers switch; any other fragment, or null,
            // leaves the screen as it is, yet the event is still consumed.
            if (currentRemote instanceof SimpleRemoteContainerFragment) {
                ((SimpleRemoteContainerFragment) currentRemote).moveToTextInputWithoutAnim();
            } else if (currentRemote instanceof FullRemoteContainerFragment) {
                ((FullRemoteContainerFragment) currentRemote).moveToTextInputWithoutAnim();
            } else if (currentRemote instanceof FreePadContainerFragment) {
                ((FreePadContainerFragment) currentRemote).moveToTextInputWithoutAnim();
            }
            isConsumed = true;
        }
        return isConsumed;
    }
}
