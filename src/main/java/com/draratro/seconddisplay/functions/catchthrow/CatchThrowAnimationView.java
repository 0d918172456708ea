/*
 * Plays a two-part animation over a WebView. A throw lifts a snapshot of the page off the top of
 * the screen, and a catch drops a card with a title, URL and favicon in from above. Each exec
 * method first sets view visibility, then starts an AnimationSet whose listener chains the next
 * stage: throw goes to fade-out, catch goes to a hold and then fade-out. Fade-out ends by hiding
 * every animation view, restoring the WebView and recycling the snapshot. setWebView must be
 * called before a throw or any fade-out stage, since both dereference mWebView.
 */
package com.draratro.seconddisplay.functions.catchthrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

public class CatchThrowAnimationView extends FrameLayout {
    private final static String TAG = CatchThrowAnimationView.class.getSimpleName();
    /**
     * Duration of both the throw and the catch sets; the catch backdrop fade-in also lasts 800 ms,
     * so the card's drop and the backdrop finish together.
     */
    private final static int ANIMATION_SPAN_MSEC = 800;
    private final static int ANIMATION_FADEOUT_SPAN_MSEC = 500;
    private final static int ANIMATION_FADEIN_SPAN_MSEC = 800;
    private final static int ANIMATION_WAIT_SPAN_MSEC = 500;

    WebView mWebView;
    /**
     * Snapshot of the WebView's drawing cache taken at the start of a throw; hideAnimationViews
     * recycles and nulls it once the fade-out ends.
     */
    Bitmap mScreenCapture;

    ImageView mThrowImageView;

    FrameLayout mAnimationContainer;
    RelativeLayout mCatchRelativeLayout;
    TextView mCatchTitleTextView;
    TextView mCatchUrlTextView;
    ImageView mCatchBgImageView;
    ImageView mCatchFaviconImageView;

    AnimationSet mThrowAnimation;
    AnimationSet mCatchAnimation;
    AnimationSet mFadeOutAnimation;
    AnimationSet mFadeInAnimation;
    AnimationSet mWaitAnimation;

    FrameLayout mAnimationBgFrameLayout;
    ImageView mAnimationBgImageView;

    HideAnimViewsListener mHideAnimViewsListener;
    LinkFadeOutAnimListener mLinkFadeOutAnimListener;
    LinkWaitAnimListener mLinkWaitAnimListener;

    public CatchThrowAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the layout with this view as the parent, so the findViewById lookups below find
        // its children.
        inflater.inflate(R.layout.catchthrow_animation, this);

        mAnimationBgFrameLayout = (FrameLayout)findViewById(R.id.KaiwaAnimationBgFrameLayout);
        mAnimationBgImageView = (ImageView)findViewById(R.id.KaiwaAnimationBgImageView);

        mAnimationContainer = (FrameLayout)findViewById(R.id.KaiwaAnimationContainerFrameLayout);
        mThrowImageView = (ImageView)findViewById(R.id.KaiwaAnimationThrowImageView);
        mCatchBgImageView = (ImageView)findViewById(R.id.KaiwaAnimationCatchImageView);
        mCatchRelativeLayout = (RelativeLayout)findViewById(R.id.KaiwaAnimationCatchRelativeLayout);
        mCatchFaviconImageView = (ImageView)findViewById(R.id.KaiwaAnimationCatchFaviconImageView);
        mCatchTitleTextView = (TextView)findViewById(R.id.KaiwaAnimationCatchTitleTextView);
        mCatchUrlTextView = (TextView)findViewById(R.id.KaiwaAnimationCatchUrlTextView);

        // initAnimation casts getContext() to Activity to read the display height, so this view
        // must be built with an Activity context; any other Context throws ClassCastException
        // here.
        initAnimation();
    }

    public void execThrowAnimation() {
        DevLog.d(TAG, "execThrowAnimation");
        showThrowViews();
        // When getDrawingCache returns null, no new bitmap is made and the throw image shows
        // whatever mScreenCapture already holds, which is null after a completed run.
        if (mWebView.getDrawingCache() != null) {
            mScreenCapture = Bitmap.createBitmap(mWebView.getDrawingCache());
        }
        mThrowImageView.setImageBitmap(mScreenCapture);
        // The throw runs on the container holding the snapshot image; when it ends,
        // LinkFadeOutAnimListener takes over.
        mAnimationContainer.startAnimation(mThrowAnimation);
    }

    public void execCatchAnimation(String url, String title, Bitmap favicon) {
        DevLog.d(TAG, "execCatchAnimation");
        // Unlike the throw, this path leaves the WebView's visibility untouched and makes the
        // snapshot image INVISIBLE rather than GONE.
        showCatchViews();
        mCatchUrlTextView.setText(url);
        mCatchTitleTextView.setText(title);
        if (favicon!= null) {
            mCatchFaviconImageView.setImageBitmap(favicon);
        } else {
            // if no favicon, use default favicon
            mCatchFaviconImageView.setImageResource(R.drawable.bg_favicon);
        }

        // The backdrop fade-in and the card's catch animation start together and both run for 800
        // ms.
        mAnimationBgFrameLayout.startAnimation(mFadeInAnimation);
        mAnimationContainer.startAnimation(mCatchAnimation);
    }

    /**
     * Stores the page view whose visibility this class toggles and whose drawing cache it
     * snapshots.
     */
    public void setWebView(WebView wView) {
        mWebView = wView;
    }

    /**
     * Final stage of both sequences, attached to the fade-out set.
     */
    private class HideAnimViewsListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideAnimationViews();
        }
    }

    /**
     * Attached to the catch set, so a caught card stays fully visible for the 500 ms wait before
     * it fades.
     */
    private class LinkWaitAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mAnimationContainer.startAnimation(mWaitAnimation);
        }
    }

    /**
     * Shared by the throw set and the wait set; this is where the two sequences join.
     */
    private class LinkFadeOutAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The WebView is shown before the fade starts, so the page is back underneath while
            // the card and backdrop fade over it.
            mWebView.setVisibility(View.VISIBLE);
            mThrowImageView.setVisibility(View.GONE);
            // The same mFadeOutAnimation instance is started on both views, and its listener runs
            // hideAnimationViews when it ends.
            mAnimationContainer.startAnimation(mFadeOutAnimation);
            mAnimationBgFrameLayout.startAnimation(mFadeOutAnimation);
        }
    }

    /**
     * initialize all kinds of animation.
     *
     */
    private void initAnimation() {
        DevLog.d(TAG, "initAnimation");

        /*
         * create animation object.
         */
        mThrowAnimation = new AnimationSet(true);
        mCatchAnimation = new AnimationSet(true);
        mFadeOutAnimation = new AnimationSet(true);
        mFadeInAnimation = new AnimationSet(true);
        mWaitAnimation = new AnimationSet(true);

        /*
         * create listener.
         */
        mHideAnimViewsListener = new HideAnimViewsListener();
        mLinkFadeOutAnimListener = new LinkFadeOutAnimListener();
        mLinkWaitAnimListener = new LinkWaitAnimListener();

        /*
         * now, create each animation !!
         */

        int h = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getHeight();

        /**
         * Throw {@link AnimationSet}.
         */
        {
            // h is the default display height in pixels, and the card moves from offset 0 to -h on
            // Y. For example, on a 1920 px display it ends 1920 px above where it started, fully
            // off the top.
            TranslateAnimation translate_throw = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.ABSOLUTE, -h);
            // The pivot type Animation.RELATIVE_TO_SELF makes the card shrink to 80% about its
            // own centre.
            ScaleAnimation scale_throw = new ScaleAnimation(
                    1, 0.8f,
                    1, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mThrowAnimation.addAnimation(translate_throw);
            mThrowAnimation.addAnimation(scale_throw);
            // setDuration on the set is applied to each child, so the translate and the scale both
            // take 800 ms.
            mThrowAnimation.setDuration(ANIMATION_SPAN_MSEC);
            // Fill-after keeps the card at its final off-screen position when the set ends,
            // instead of snapping back to its start.
            mThrowAnimation.setFillAfter(true);
            mThrowAnimation.setFillEnabled(true);
            mThrowAnimation.setAnimationListener(mLinkFadeOutAnimListener);
        }

        /**
         * Catch {@link AnimationSet}.
         */
        {
            // Reverse of the throw: the card starts h pixels above its laid-out position and
            // slides down to offset 0 while growing from 0.8 to full size.
            TranslateAnimation translate_catch = new TranslateAnimation(
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, 0,
                    Animation.ABSOLUTE, -h,
                    Animation.RELATIVE_TO_SELF, 0);
            ScaleAnimation scale_catch = new ScaleAnimation(
                    0.8f, 1,
                    0.8f, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mCatchAnimation.addAnimation(translate_catch);
            mCatchAnimation.addAnimation(scale_catch);
            mCatchAnimation.setDuration(ANIMATION_SPAN_MSEC);
            mCatchAnimation.setFillAfter(true);
            mCatchAnimation.setFillEnabled(true);
            mCatchAnimation.setAnimationListener(mLinkWaitAnimListener);
        }

        /**
         * Wait {@link AnimationSet}.
         */
        {
            // An alpha animation from 1 to 1 changes nothing visible. It only takes 500 ms, so its
            // end event starts the fade-out after the caught card has been held on screen.
            AlphaAnimation wait = new AlphaAnimation(1, 1);
            mWaitAnimation.addAnimation(wait);
            mWaitAnimation.setDuration(ANIMATION_WAIT_SPAN_MSEC);
            mWaitAnimation.setFillAfter(true);
            mWaitAnimation.setFillBefore(true);
            mWaitAnimation.setFillEnabled(true);
            mWaitAnimation.setAnimationListener(mLinkFadeOutAnimListener);
        }

        /**
         * FadeOut {@link AnimationSet}.
         */
        {
            // Carries no fill flags; HideAnimViewsListener sets the views GONE as soon as this 500
            // ms fade ends.
            AlphaAnimation fadeout = new AlphaAnimation(1, 0);
            mFadeOutAnimation.addAnimation(fadeout);
            mFadeOutAnimation.setDuration(ANIMATION_FADEOUT_SPAN_MSEC);
            mFadeOutAnimation.setAnimationListener(mHideAnimViewsListener);
        }

        /**
         * FadeIn {@link AnimationSet}.
         */
        {
            // Fades the backdrop only to 0.6 alpha, not to full; this set has no listener, so the
            // catch set alone drives what follows.
            AlphaAnimation fadein = new AlphaAnimation(0, 0.6f);
            mFadeInAnimation.addAnimation(fadein);
            mFadeInAnimation.setDuration(ANIMATION_FADEIN_SPAN_MSEC);
        }
    }

    /**
     * show throwing animation.
     *   - hide webView
     *   - show animation container (throw image)
     *   - hide catch ImageView & TextView
     *
     */
    private void showThrowViews() {
        // GONE on the WebView leaves only the snapshot image in its place during the throw; the
        // catch card views are removed so they are not drawn inside the moving container.
        mWebView.setVisibility(View.GONE);
        mAnimationBgFrameLayout.setVisibility(View.VISIBLE);
        mAnimationBgImageView.setVisibility(View.VISIBLE);
        mThrowImageView.setVisibility(View.VISIBLE);
        mCatchBgImageView.setVisibility(View.GONE);
        mCatchRelativeLayout.setVisibility(View.GONE);
        mCatchTitleTextView.setVisibility(View.GONE);
        mCatchUrlTextView.setVisibility(View.GONE);
        mAnimationContainer.setVisibility(View.VISIBLE);
    }

    /**
     * show catching animation.
     *
     */
    private void showCatchViews() {
        mAnimationBgFrameLayout.setVisibility(View.VISIBLE);
        // During a catch the backdrop image stays GONE and the snapshot image is INVISIBLE, so the
        // container shows only the card views.
        mAnimationBgImageView.setVisibility(View.GONE);
        mThrowImageView.setVisibility(View.INVISIBLE);
        mCatchBgImageView.setVisibility(View.VISIBLE);
        mCatchRelativeLayout.setVisibility(View.VISIBLE);
        mCatchTitleTextView.setVisibility(View.VISIBLE);
        mCatchUrlTextView.setVisibility(View.VISIBLE);
        mAnimationContainer.setVisibility(View.VISIBLE);
    }

    /**
     * all kinds of animation end.
     *   - show webView
     *   - hide animation container
     *   - hide catch ImageView & TextView
     */
    private void hideAnimationViews() {
        mWebView.setVisibility(View.VISIBLE);
        mAnimationBgFrameLayout.setVisibility(View.GONE);
        mAnimationBgImageView.setVisibility(View.GONE);
        mThrowImageView.setVisibility(View.GONE);
        mCatchBgImageView.setVisibility(View.GONE);
        mCatchRelativeLayout.setVisibility(View.GONE);
        mCatchTitleTextView.setVisibility(View.GONE);
        mCatchUrlTextView.setVisibility(View.GONE);
        mAnimationContainer.setVisibility(View.GONE);
        // Recycling frees the snapshot's pixels after mThrowImageView has been set GONE. Nulling
        // the field makes the check skip a second recycle on a later call.
        if (mScreenCapture != null) {
            mScreenCapture.recycle();
            mScreenCapture = null;
        }
    }
}
