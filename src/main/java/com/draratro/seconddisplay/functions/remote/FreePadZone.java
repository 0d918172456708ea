/*
 * Lays out the free pad and sends its touches to a gesture controller and a locus drawing. The
 * constructor inflates the zone layout and builds a FreePadController from the application's
 * UnrClient, the activity's RdisClient, this view as animation listener, and the RemoteItem type
 * attribute. Touches on the base layout go to the locus view on down and up, then to the
 * controller. Of the controller's callbacks, only onDragLocus does any work. showInitAnimation
 * fades an intro image in and then out, and any touch during that stops it.
 */
package com.draratro.seconddisplay.functions.remote;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draratro.seconddisplay.MediaRemote;
import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.functions.LauncherActivity;
import com.draratro.seconddisplay.view.R;

/**
 * Layout control for Freepad.
 */
public class FreePadZone extends FrameLayout implements OnFreePadAnimListener {
    private static final String TAG = FreePadZone.class.getSimpleName();

    private static final long INIT_ANIM_TIME = 700;

    private final FreePadLocusView mLocusView;
    private final OnRemoteItemListener mController;
    private final ImageView mInitImage;
    /**
     * Set false when the fade-in starts, and true again after the fade-out ends or on cancel. The
     * touch listener checks it so it cancels only while the intro runs.
     */
    private boolean hasAnimFinished = true;

    public FreePadZone(Context context, AttributeSet attrs) {
        super(context, attrs);

        // This has to come before the findViewById calls below, which search the inflated
        // children.
        inflate(context, R.layout.remote_freepad_layout_zone, this);

        String zoomType = null;
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.RemoteItem);
        // The type attribute of RemoteItem, or null if unset. It is passed to the controller as
        // the zoom type.
        zoomType = tArray.getString(R.styleable.RemoteItem_type);
        tArray.recycle();

        // These casts require the context to be a LauncherActivity whose application is
        // MediaRemote; any other context throws ClassCastException.
        mController = new FreePadController(getContext(),
                ((MediaRemote) ((Activity) context).getApplication()).getUnrClient(),
                ((LauncherActivity) context).getRdisClient(),
                this, zoomType);

        RelativeLayout base = (RelativeLayout) findViewById(R.id.freepad_layout_zone_layout);
        // Instance field initializers run before the constructor body, so onTouchListener is
        // already set here.
        base.setOnTouchListener(onTouchListener);

        mLocusView = (FreePadLocusView) findViewById(R.id.freepad_layout_zone_locus_view);

        mInitImage = (ImageView) findViewById(R.id.freepad_layout_zone_init_image);
    }

    /**
     * The pinch, drag and tap animation callbacks are empty in this view.
     */
    @Override
    public void onPinchAnim(boolean isPinchout, float x, float y) {
    }

    @Override
    public void onDragAnim(float x, float y) {
    }

    @Override
    public void onTapAnim(float x, float y) {
    }

    /**
     * Drawing locus
     * set the drawing locus on the display
     * 
     * @param motion [IN] MotionEvent
     */
    @Override
    public boolean onDragLocus(MotionEvent motion) {
        // dispatchFreePadEvent returns true for every action, so this always reports the event as
        // handled.
        return mLocusView.dispatchFreePadEvent(motion);
    }

    public void showInitAnimation() {
        // A 700 ms fade-in chains into a 700 ms fade-out, which totals 1400 ms before the image is
        // set to GONE.
        mInitImage.startAnimation(showAnimation());
    }

    private Animation showAnimation() {
        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(INIT_ANIM_TIME);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                DevLog.d(TAG, ">> showAnim  onAnimationEnd");
                // The hide animation starts only when the show animation ends, so a cleared show
                // animation never reaches the fade-out.
                mInitImage.startAnimation(hideAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                DevLog.d(TAG, ">> showAnim  onAnimationStart");
                hasAnimFinished = false;
            }
        });
        return alphaAnimation;
    }

    private Animation hideAnimation() {
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(INIT_ANIM_TIME);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                DevLog.d(TAG, ">> hideAnim  onAnimationEnd");
                // GONE rather than INVISIBLE, so the image no longer takes layout space.
                mInitImage.setVisibility(GONE);
                hasAnimFinished = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                DevLog.d(TAG, ">> hideAnim  onAnimationStart");
            }
        });
        return alphaAnimation;
    }

    private void cancelAnimation() {
        DevLog.d(TAG, "cancelAnimation");
        hasAnimFinished = true;
        // The flag is set first, so later touches do not call cancel again.
        mInitImage.clearAnimation();
    }

    private final OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!hasAnimFinished) {
                cancelAnimation();
            }

            // Only down and up reach the locus view directly here. Every event is still passed on
            // to the controller.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLocusView.dispatchActionDown(event);
                    break;

                case MotionEvent.ACTION_UP:
                    mLocusView.dispatchActionUp();
                    break;
                default:
                    break;
            }
            // The controller's return value decides whether the base layout consumes the touch.
            return mController.onTouchEvent(v, event);
        }
    };
}
