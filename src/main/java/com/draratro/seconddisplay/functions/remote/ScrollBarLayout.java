/*
 * Side scroll bar for the remote screen: it inflates its layout and sends touches on itself to a
 * ScrollController built from the LauncherActivity's rdis client. It also hands each touch to the
 * bar image and sets its pressed state. At construction the image is hidden and no touch listener
 * is set unless the device is a demo device or a BTV remote type. Later window visibility changes
 * show or hide the image and attach or detach the listener.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.unr.DeviceConfig;
import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.view.R;

public class ScrollBarLayout extends LinearLayout {

    private final OnRemoteItemListener mControler;

    private final FrameLayout mSideBarImage;

    public ScrollBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(inflater.inflate(R.layout.remote_scrollbar_layout, null), param);

        mSideBarImage = (FrameLayout)findViewById(R.id.remote_scroll_bar_bg_image);
        // The context must be a LauncherActivity.
        mControler = new  ScrollController(((LauncherActivity)context).getRdisClient());

        DeviceRecord device = (((MediaRemote)((Activity)context).getApplication()).getUnrClient()).getCurrentDeviceRecord();

        String type = device.getRemoteType();
        if(!device.isDemoDevice() && !DeviceConfig.isBtvRemoteType(type)) {
            mSideBarImage.setVisibility(View.INVISIBLE);
        }  else {
            setOnTouchListener(onTouchListener);
            // Applies the visible state at once rather than waiting for the framework's call.
            onWindowVisibilityChanged(VISIBLE);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Other visibilities, such as GONE, leave the image and listener as they were.
        switch (visibility) {
            case VISIBLE:
                    mSideBarImage.setVisibility(View.VISIBLE);
                    setOnTouchListener(onTouchListener);
                break;
            case INVISIBLE:
                    mSideBarImage.setVisibility(View.INVISIBLE);
                    setOnTouchListener(null);
                break;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean ret = false;
            if(mControler != null) {ret=mControler.onTouchEvent(view,event);}

            // The image sees every event for its own handling, but only the controller's result
            // decides whether the event counts as consumed. Pressed turns on at down and off at
            // up, cancel or outside; moves leave it unchanged.
            if(mSideBarImage != null) {
                mSideBarImage.dispatchTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mSideBarImage.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        mSideBarImage.setPressed(false);
                        break;
                }
            }
            return ret;
        }
    };
}
