/*
 * Opens the free pad's bookmark screen when its button is released. On each ACTION_UP it looks up
 * the free pad fragment through the hosting LauncherActivity and, when that fragment is a
 * FreePadContainerFragment, asks it to start the bookmark activity. Other actions do nothing, and
 * the controller always reports the touch as consumed.
 */
package com.draratro.seconddisplay.functions.remote.irccip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.FunctionFragment;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.FreePadContainerFragment;
import com.draratro.seconddisplay.functions.remote.OnRemoteButtonListener;

/**
 * Controller of the free pad's bookmark button, which opens the device's browser bookmarks. Its
 * RemoteButton hands it the touches; the release opens them.
 */
public class IrccBookmarkButtonController implements OnRemoteButtonListener {

    private final Context mContext;
    private final UnrClient mUnrClient;

    public IrccBookmarkButtonController(Context context, UnrClient unrClient) {
        mContext = context;
        mUnrClient = unrClient;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The context must be a LauncherActivity, or this cast throws; the string is the id
            // the free pad's fragment is found by.
            FunctionFragment freePad = ((LauncherActivity) mContext)
                    .findFragmentById("service:sony.com:mediaremote:freepad");
            if (freePad instanceof FreePadContainerFragment) {
                ((FreePadContainerFragment) freePad).startBookmarkActivity();
            }
        }
        // Returning true on ACTION_DOWN as well keeps the later ACTION_UP coming here.
        return true;
    }

    /** The RemoteButton takes the touches itself, so no click reaches here. */
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
