/*
 * Reuses IrccSimpleController's gesture handling on the simple pad and overrides only its key
 * hooks. Each tap, flick or drag that the parent decodes into a FiveWay direction goes out as an
 * Android D-pad or Enter key over the launcher's RdisClient. keyPress sends a full press, while
 * keyDown and keyUp bracket a drag.
 */
package com.draratro.seconddisplay.functions.remote.rdis;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.functions.remote.FiveWayConfig;
import com.draratro.seconddisplay.functions.remote.OnSimpleAnimListener;
import com.draratro.seconddisplay.functions.remote.irccip.IrccSimpleController;

/**
 * Controller of the simple remote pad that sends its taps, flicks and drags over RDIS: the pad's
 * gestures are the IRCC controller's, and a drag holds its key down on the device until it ends.
 */
public class RdisSimpleController extends IrccSimpleController {

    /** The launcher's RDIS client; null for a demo device. */
    private final RdisClient mRdisClient;

    /**
     * The animation listener is the pad itself, a view of the launcher, whose RDIS client this
     * controller uses.
     */
    public RdisSimpleController(OnSimpleAnimListener animListener) {
        // The cast requires the listener to be a View, and that View's context must be the
        // LauncherActivity, because the private constructor casts the context to it.
        this(((View) animListener).getContext(), animListener);
    }

    private RdisSimpleController(Context context, OnSimpleAnimListener animListener) {
        super(context, null, animListener);
        // The client is read once, so a client the launcher sets later is not seen by this
        // controller.
        mRdisClient = ((LauncherActivity) context).getRdisClient();
    }

    @Override
    protected void keyPress(FiveWayConfig.FiveWay way) {
        if (mRdisClient != null) {
            mRdisClient.sendKeyEvent(getKeyCode(way));
        }
    }

    @Override
    protected void keyDown(FiveWayConfig.FiveWay way) {
        if (mRdisClient != null) {
            mRdisClient.sendKeyEvent(getKeyCode(way), KeyEvent.ACTION_DOWN);
        }
    }

    @Override
    protected void keyUp(FiveWayConfig.FiveWay way) {
        if (mRdisClient != null) {
            mRdisClient.sendKeyEvent(getKeyCode(way), KeyEvent.ACTION_UP);
        }
    }

    /**
     * Every way other than the four directions maps to KEYCODE_ENTER.
     */
    private static int getKeyCode(FiveWayConfig.FiveWay way) {
        switch (way) {
            case UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            case DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            default:
                return KeyEvent.KEYCODE_ENTER;
        }
    }
}
