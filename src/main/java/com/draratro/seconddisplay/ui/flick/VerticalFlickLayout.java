/*
 * Stacks its children vertically, each measured to the layout's full size, and pages between them
 * by scrolling the layout itself. Touches are intercepted once they pass the touch slop. Moves
 * then scroll directly, kept between the first and last screen, and on release the velocity picks
 * a screen that snapTo reaches with a Scroller, stepped each animation frame by mScrollStep.
 * setScreen is the one place the current screen changes: it clamps the value and tells the
 * indicator and the listener. onLayout reports the last reachable screen whenever the child count
 * changes.
 */
package com.draratro.seconddisplay.ui.flick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Vertical pager whose children are screens, moved one screen at a time by flicks. Each child
 * takes the whole layout; a vertical drag moves them with the finger, and on release they settle
 * on the screen the flick points to, or the nearest one.
 */
public class VerticalFlickLayout extends ViewGroup {

    /**
     * Told the index of the last screen that can be reached.
     */
    public interface OnScrollLimitChangeListener {
        void onScrollLimitChanged(int scrollLimitScreen);
    }

    /**
     * Told the index of the current screen whenever it changes.
     */
    public interface OnPositionChangeListener {
        void onPositionChange(int position);
    }

    /**
     * Duration of every settle in milliseconds, whatever the distance.
     */
    private static final int SETTLE_MILLIS = 300;

    private ArrowIndicator mIndicator;
    private OnScrollLimitChangeListener mOnScrollLimitChangeListener;
    private OnPositionChangeListener mOnPositionChangeListener;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastY;
    private boolean mIsDragging = false;
    /** The screen shown, or the one being scrolled to. */
    private int mCurrentScreen = 0;
    /** The last screen told to the scroll limit listener; -1 before the first layout. */
    private int mLastScreen = -1;

    /** Moves the screens a step of the running scroll each frame. */
    private final Runnable mScrollStep = new Runnable() {
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                // Reposts itself while the scroll runs; once computeScrollOffset returns false,
                // including after forceFinished, the chain stops.
                postOnAnimation(this);
            }
        }
    };

    public VerticalFlickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setIndicator(ArrowIndicator indicator) {
        mIndicator = indicator;
        if (mIndicator != null) {
            mIndicator.setCurrentIndex(mCurrentScreen);
        }
    }

    public void setOnScrollLimitChangeListener(OnScrollLimitChangeListener listener) {
        mOnScrollLimitChangeListener = listener;
    }

    public void setOnPositionChangeListner(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    /**
     * Moves to the screen; returns false if the layout cannot move yet.
     */
    public boolean setCurrentScreen(int screen) {
        // Before the first layout the screen offsets cannot be computed, so callers must try again
        // later.
        if (getHeight() == 0 || getChildCount() == 0) {
            return false;
        }
        // Stops a running settle so that its next frame does not pull the view back.
        mScroller.forceFinished(true);
        setScreen(screen);
        scrollTo(0, mCurrentScreen * getHeight());
        return true;
    }

    /**
     * Scrolls up by one screen.
     */
    public void scrollUp() {
        // From the first screen the target clamps to 0, which settles back to the top.
        snapTo(mCurrentScreen - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i sits at i times the height, so screen i is reached by scrolling to that
            // offset.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        int lastScreen = Math.max(0, getChildCount() - 1);
        // mLastScreen starts at -1, so the first layout always reports, even with no children (a
        // limit of 0).
        if (lastScreen != mLastScreen) {
            mLastScreen = lastScreen;
            if (mOnScrollLimitChangeListener != null) {
                mOnScrollLimitChangeListener.onScrollLimitChanged(lastScreen);
            }
        }
        // After a size change the old scroll offset may fall between screens. It is realigned only
        // when no settle is running, so an animation is not cut short.
        if (changed && mScroller.isFinished()) {
            setScreen(mCurrentScreen);
            scrollTo(0, mCurrentScreen * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // A touch that lands during a settle is taken at once, so the moving screens can
                // be caught.
                mIsDragging = !mScroller.isFinished();
                if (mVelocityTracker != null) {
                    mVelocityTracker.clear();
                }
                track(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - mLastY) > mTouchSlop) {
                    mIsDragging = true;
                    // Resetting the reference point here keeps the slop distance from showing as a
                    // jump on the first scroll.
                    mLastY = event.getY();
                }
                track(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                break;
            default:
                break;
        }
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tracked before the switch, so the tracker exists when ACTION_UP reads it.
        track(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int limit = Math.max(0, getChildCount() - 1) * getHeight();
                int y = (int) (getScrollY() + mLastY - event.getY());
                // A finger moving up raises the scroll offset. The result stays between 0 and the
                // last screen's offset, for example 1600 with three screens 800 high.
                scrollTo(0, Math.max(0, Math.min(limit, y)));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                // Example with height 800 and scrollY 1000: nearest is 1. A fast upward flick
                // (negative velocity) gives max(1, 2) = 2, a downward one gives min(1, 1) = 1, and
                // a slow release gives 1.
                int nearest = (getScrollY() + getHeight() / 2) / getHeight();
                if (velocity < -mMinimumFlingVelocity) {
                    snapTo(Math.max(nearest, getScrollY() / getHeight() + 1));
                } else if (velocity > mMinimumFlingVelocity) {
                    snapTo(Math.min(nearest, getScrollY() / getHeight()));
                } else {
                    snapTo(nearest);
                }
                // The tracker is released at the end of each gesture; track obtains a new one on
                // the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsDragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void track(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /** Scrolls smoothly to the screen. */
    private void snapTo(int screen) {
        setScreen(screen);
        // Starts from wherever the finger left the offset and travels to the clamped screen's
        // offset.
        mScroller.startScroll(0, getScrollY(), 0, mCurrentScreen * getHeight() - getScrollY(),
                SETTLE_MILLIS);
        // Only one chain of frame steps runs at a time.
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    /** Makes the screen, kept within the children, the current one and tells who listens. */
    private void setScreen(int screen) {
        // With no children, both bounds collapse to 0.
        int current = Math.max(0, Math.min(getChildCount() - 1, screen));
        boolean changed = current != mCurrentScreen;
        mCurrentScreen = current;
        if (mIndicator != null) {
            // The indicator is told every time, but the position listener only when the screen
            // actually changes.
            mIndicator.setCurrentIndex(mCurrentScreen);
        }
        if (changed && mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onPositionChange(mCurrentScreen);
        }
    }
}
