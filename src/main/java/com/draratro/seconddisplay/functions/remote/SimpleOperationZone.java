/*
 * Touch pad of the simple remote: the base layout and four arrow views pass touches to a
 * controller chosen by the view's type attribute. Touches on the base layout go to onTouchEvent,
 * while touches on an arrow go to onSideTouchEvent with that arrow's direction. The zone is handed
 * to the controller as its OnSimpleAnimListener and draws feedback in those callbacks. At a tap
 * point it shows a growing, fading image; on the arrows it runs flick, drag or tap animations.
 * Each of these plays a sound except a drag's end.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.functions.remote.irccip.IrccSimpleController;
import com.draratro.seconddisplay.functions.remote.rdis.RdisSimpleController;
import com.draratro.seconddisplay.functions.settings.SoundEffect;
import com.draratro.seconddisplay.view.R;

public class SimpleOperationZone extends RelativeLayout implements OnSimpleAnimListener {
    private OnSimpleOperationListener mController;

    private final SimpleRemoteArrow mUpTapZone;
    private final SimpleRemoteArrow mDownTapZone;
    private final SimpleRemoteArrow mLeftTapZone;
    private final SimpleRemoteArrow mRightTapZone;

    // Using for tap animation
    private final int mTapSize;
    /**
     * Milliseconds for both the scale and the fade of the tap image.
     */
    private final int TAP_ANIMATION_TIME = 1000;
    /**
     * Fixed id given to the spacer view so the tap image's RIGHT_OF and BELOW rules can refer to
     * it.
     */
    private final int DUMMY_IMAGE_ID = 99;
    private ImageView mTapImage;
    private ImageView mTapDummyItem;
    private AnimationSet mTapAnimation;

    public SimpleOperationZone(Context context, AttributeSet attrs){
        super(context, attrs);

        inflate(context, R.layout.remote_simple_operation_zone, this);

        // The type attribute picks the protocol; the TypedArray is recycled straight after the
        // single read.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RemoteItem);

        String type = tArray.getString(R.styleable.RemoteItem_type);
        tArray.recycle();

        // Create controller
        if("IRCC".equals(type)) {
            mController = new IrccSimpleController(getContext(), ((MediaRemote)((Activity)context).getApplication()).getUnrClient(), this);
        } else if("RDIS".equals(type)) {
            mController = new RdisSimpleController(this);
        }

        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.simple_operation_zone_layout);
        baseLayout.setOnTouchListener(onTouchListener);

        mUpTapZone = (SimpleRemoteArrow) findViewById(R.id.simple_operation_tap_up);
        mUpTapZone.getArrowView().setOnTouchListener(new SideTouch(FiveWayConfig.FiveWay.UP));
        mDownTapZone = (SimpleRemoteArrow) findViewById(R.id.simple_operation_tap_down);
        mDownTapZone.getArrowView().setOnTouchListener(new SideTouch(FiveWayConfig.FiveWay.DOWN));
        mLeftTapZone = (SimpleRemoteArrow) findViewById(R.id.simple_operation_tap_left);
        mLeftTapZone.getArrowView().setOnTouchListener(new SideTouch(FiveWayConfig.FiveWay.LEFT));
        mRightTapZone = (SimpleRemoteArrow) findViewById(R.id.simple_operation_tap_right);
        mRightTapZone.getArrowView().setOnTouchListener(new SideTouch(FiveWayConfig.FiveWay.RIGHT));

        // Read before prepareTapAnimation, which needs it for the scale pivot.
        mTapSize = getResources().getDimensionPixelSize(R.dimen.remote_tap_anim_size);
        prepareTapAnimation(context);
    }

    @Override
    public void onTapAnim(float x, float y) {
        // The spacer's width and height are the tap point minus half the image size, and the image
        // sits right of and below it, so the image is centred on the tap. Example: with mTapSize
        // 80, a tap at (200, 300) gives a 160 x 260 spacer and an image covering 160–240 by
        // 260–340. Near the left or top edge the spacer stays 0, as a negative size would be read
        // as MATCH_PARENT or WRAP_CONTENT.
        ViewGroup.MarginLayoutParams dummyParam = new RelativeLayout.LayoutParams(Math.max(0, (int)(x-mTapSize/2)), Math.max(0, (int)(y-mTapSize/2)));
        mTapDummyItem.setLayoutParams(dummyParam);

        ViewGroup.MarginLayoutParams param =  new RelativeLayout.LayoutParams(mTapSize,mTapSize);
        ((RelativeLayout.LayoutParams)param).addRule(RelativeLayout.RIGHT_OF, mTapDummyItem.getId());
        ((RelativeLayout.LayoutParams)param).addRule(RelativeLayout.BELOW, mTapDummyItem.getId());
        mTapImage.setLayoutParams(param);
        // The end listener hides the image again, so it shows only while animating.
        mTapImage.setAlpha(255);

        // Starting the shared animation again restarts it, cutting short any tap image still
        // fading.
        mTapImage.startAnimation(mTapAnimation);

        SoundEffect.PlaySound(SoundEffect.SID_TAP);
    }

    @Override
    public void onFlickAnim(FiveWayConfig.FiveWay way) {
        SimpleRemoteArrow arrow = getArrow(way);
        if(arrow != null) {
            arrow.flickAnimation();
            SoundEffect.PlaySound(SoundEffect.SID_FLICK);
        }
    }

    @Override
    public void onDragAnimStart(FiveWayConfig.FiveWay way) {
        SimpleRemoteArrow arrow = getArrow(way);
        if(arrow != null) {
            arrow.dragAnimation();
            // Drag start reuses the flick sound; onDragAnimEnd plays none.
            SoundEffect.PlaySound(SoundEffect.SID_FLICK);
        }
    }

    @Override
    public void onDragAnimEnd(FiveWayConfig.FiveWay way) {
        SimpleRemoteArrow arrow = getArrow(way);
        if(arrow != null) {
            arrow.finishDragAnimation();
        }
    }

    @Override
    public void onTapSideAnim(FiveWayConfig.FiveWay way) {
        SimpleRemoteArrow arrow = getArrow(way);
        if(arrow != null) {
            arrow.tapAnimation();
            SoundEffect.PlaySound(SoundEffect.SID_SELECT);
        }
    }

    /**
     * Flicks all four arrows together with no sound.
     */
    public void viewChangeAnim() {
        mUpTapZone.flickAnimation();
        mDownTapZone.flickAnimation();
        mLeftTapZone.flickAnimation();
        mRightTapZone.flickAnimation();
    }

    /**
     * Returns null for any direction other than the four arrows, or null, and callers then skip
     * both animation and sound.
     */
    private SimpleRemoteArrow getArrow(FiveWayConfig.FiveWay way) {
        SimpleRemoteArrow ret = null;
        if(FiveWayConfig.FiveWay.UP.equals(way)) {
            ret = mUpTapZone;
        } else if(FiveWayConfig.FiveWay.DOWN.equals(way)) {
            ret = mDownTapZone;
        } else if(FiveWayConfig.FiveWay.LEFT.equals(way)) {
            ret = mLeftTapZone;
        } else if(FiveWayConfig.FiveWay.RIGHT.equals(way)) {
            ret = mRightTapZone;
        }
        return ret;
    }

    private void prepareTapAnimation(Context c) {
        // The spacer shows no image; only the size set on each tap matters.
        mTapDummyItem = new ImageView(c);
        mTapDummyItem.setId(DUMMY_IMAGE_ID);
        addView(mTapDummyItem);

        mTapImage = new ImageView(c);
        mTapImage.setImageResource(R.drawable.ic_remote_simple_enter);
        // Starts fully transparent so nothing shows before the first tap.
        mTapImage.setAlpha(0);
        addView(mTapImage);

        // true makes the set share one interpolator, so the decelerate curve set below applies to
        // both the scale and the fade.
        mTapAnimation = new AnimationSet(true);
        mTapAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTapImage.setAlpha(255);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTapImage.setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Scales from 20% to full size about (mTapSize/2, mTapSize/2) in the image's own pixels,
        // its centre, so it grows outward from the tap point. Example: with mTapSize 80 the pivot
        // is (40, 40).
        ScaleAnimation scaleAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, mTapSize/2, mTapSize/2);
        scaleAnim.setDuration(TAP_ANIMATION_TIME);
        mTapAnimation.addAnimation(scaleAnim);

        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(TAP_ANIMATION_TIME);
        mTapAnimation.addAnimation(alphaAnim);
        mTapAnimation.setInterpolator(new DecelerateInterpolator());
    }

    private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Defaults to consumed, so the zone keeps receiving the gesture even without a
            // controller.
            boolean ret = true;
            if(mController != null) {ret=mController.onTouchEvent(view,event);}
            return ret;
        }
    };

    /**
     * Binds one arrow's direction so the controller learns which side was touched.
     */
    private class SideTouch implements View.OnTouchListener {
        private final FiveWayConfig.FiveWay mWay;
        public SideTouch(FiveWayConfig.FiveWay way) {mWay = way;}
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean ret = true;
            if(mController != null) {ret=mController.onSideTouchEvent(mWay,event);}
            return ret;
        }
    }
}
