package com.draratro.seconddisplay.functions.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.draratro.seconddisplay.common.log.DevLog;
import com.draratro.seconddisplay.view.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Draws locus for MotionEvent on the Freepad
 */
public class FreePadLocusView extends View implements Runnable {
    private static final String TAG = FreePadLocusView.class.getSimpleName();

    /**
     * Cap on stored segments. Before a segment is added at this size, the oldest one is dropped.
     */
    private static final int NUM_LINES = 50;
    // Updates every drawing
    private static final long UPDATE_INTERVAL_MS = 33;// 30Hz
    // Alpha decay per drawing
    private static final float ALPHA_GAIN = 0.9f;

    /**
     * Only the begin point is kept, and x1/y1 are ignored. Each segment is drawn as one particle
     * at its begin point.
     */
    private class LineSegment {
        public PointF mPointBegin; // Line Segment(begin only)
        public float mAlpha;// alpha value

        public LineSegment(float x0, float y0, float x1, float y1) {
            mPointBegin = new PointF(x0, y0);
            mAlpha = 1.0f;// initial value
        }
    }

    private boolean mIsAttachedToWindow;
    // view's width and hight
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * Created on the constructing thread. run() reposts itself on this handler.
     */
    private final Handler mHandler = new Handler();
    // Line-segment list
    private final List<LineSegment> mLines = new LinkedList<LineSegment>();
    // Previous MotionEvent
    private final PointF mPointOld = new PointF();
    // The Paint for drawing offscreen
    private final Paint mPaint = new Paint();

    // Offscreen Bitmap
    private Bitmap mBitmapOffscreen;
    // Drawing particle-image(within circle)
    private Bitmap mBitmapParticle;
    /**
     * Set by drawLine. onDraw copies the offscreen bitmap only while this is true.
     */
    boolean mHasMoreVisibleLine;
    // Offscreen Canvas
    private Canvas mCanvasOffscreen;

    /**
     * Half the particle size, used to centre the particle on each point.
     */
    private float mFw;
    private float mFh;

    public FreePadLocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mCanvasOffscreen = new Canvas();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;

        // Recycle for Bitmap
        if ((mBitmapOffscreen != null) && (!mBitmapOffscreen.isRecycled())) {
            mBitmapOffscreen.recycle();
        }
        // A new ARGB_8888 bitmap takes w*h*4 bytes. For example, 1080x1920 takes about 8.3 MB.
        mBitmapOffscreen = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // Attach for Canvas
        mCanvasOffscreen.setBitmap(mBitmapOffscreen);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void onAttachedToWindow() {
        DevLog.d(TAG, "onAttachedToWindow()");

        // Recycle for Bitmap
        if ((mBitmapParticle == null) || (mBitmapParticle.isRecycled())) {
            mBitmapParticle = BitmapFactory.decodeResource(getResources(), R.drawable.ic_remote_locus_dot);
            mFw = mBitmapParticle.getWidth() / 2;
            mFh = mBitmapParticle.getHeight() / 2;
        }

        // Make Bitmap-offscreen
        if ((mWidth >= 0) && (mHeight >= 0)) {
            mBitmapOffscreen = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            // Attach for Canvas
            mCanvasOffscreen.setBitmap(mBitmapOffscreen);
        }

        super.onAttachedToWindow();

        mIsAttachedToWindow = true;
        // Starts drawing loop
        mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        DevLog.d(TAG, "onDetachedFromWindow()");

        // No drawing loop
        mIsAttachedToWindow = false;

        // Recycle for Bitmap
        if ((mBitmapParticle != null) && (!mBitmapParticle.isRecycled())) {
            mBitmapParticle.recycle();
        }
        // Recycle for Bitmap
        if ((mBitmapOffscreen != null) && (!mBitmapOffscreen.isRecycled())) {
            mBitmapOffscreen.recycle();
        }

        super.onDetachedFromWindow();
    }

    /**
     * Erases and draws offscreen
     */
    private void drawLine() {
        // These early returns leave mHasMoreVisibleLine and the offscreen bitmap as they were.
        if (mLines.size() <= 0) {
            return;
        }
        if ((mBitmapParticle == null) || (mBitmapParticle.isRecycled())) {
            return;
        }
        if ((mBitmapOffscreen == null) || (mBitmapOffscreen.isRecycled())) {
            return;
        }

        // Erases the whole ARGB Bitmap.
        mBitmapOffscreen.eraseColor(Color.TRANSPARENT);

        mHasMoreVisibleLine = false;
        // Each call fades every segment once, to alpha 0.9^n after n calls. 0.9^30 ≈ 0.042 and
        // 0.9^31 ≈ 0.038, so a segment is skipped after 31 calls, about 1 s of 33 ms ticks. Move
        // events also call this, so the trail fades faster while dragging.
        for (int i = 0; i < mLines.size(); i++) {
            final LineSegment lineSeg = mLines.get(i);

            // It doesn't need to draw time-out-segment.
            if (lineSeg.mAlpha < 0.04f) {
                continue;
            }
            // There is a drawable segment yet.
            mHasMoreVisibleLine = true;

            // Rounded to 0–255. For example, alpha 0.5 gives 128.
            final int offAlpha = (int) (lineSeg.mAlpha * 255.0f + 0.5f);
            if (offAlpha > 0) {
                // Let paint set the value of alpha.
                mPaint.setAlpha(offAlpha);
                // Draws partial particles
                mCanvasOffscreen.drawBitmap(mBitmapParticle,
                        new Rect(0, 0, mBitmapParticle.getWidth(), mBitmapParticle.getHeight()),
                        new RectF(lineSeg.mPointBegin.x - mFw, lineSeg.mPointBegin.y - mFh,
                                lineSeg.mPointBegin.x + mFw, lineSeg.mPointBegin.y + mFh),
                        mPaint);

                // Fading
                lineSeg.mAlpha *= ALPHA_GAIN;
                // Cut BLACK-Alpha(to-time-out)
                if (lineSeg.mAlpha < (0.5f / 125.0f)) {
                    lineSeg.mAlpha = 0.0f;// Alpha = 0.0f when process to time-out
                }
            }
        }

        // Once every segment has faded, the list is emptied, so later calls return at once.
        if (!mHasMoreVisibleLine) {
            // No drawable segment any more.
            mLines.clear(); // Clears segment
        }
    }

    /**
     * Draws offscreen
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // While false, nothing is drawn and the view stays transparent.
        if (mHasMoreVisibleLine) {
            canvas.drawBitmap(mBitmapOffscreen, 0, 0, null);
        }
    }

    /**
     * Dispatch FreePad event
     * 
     * @param event
     * @return true:To event flow / false:None
     */
    public boolean dispatchFreePadEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        // DOWN resets the trail and the anchor. MOVE adds a segment at the previous anchor, then
        // moves the anchor. UP adds a segment without moving the anchor. Always returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Processing to down
                mLines.clear(); // Erase segment
                mPointOld.set(x, y); // Set point
                break;
            case MotionEvent.ACTION_UP:
                // Processing to up
                // Limit on storage capacity.
                if (mLines.size() >= NUM_LINES) {
                    mLines.remove(0);// Update-Loop will be processed in time because of this situation.
                }
                // Store line segment value
                mLines.add(new LineSegment(mPointOld.x, mPointOld.y, x, y));
                // Draws offscreen and make Bitmap
                drawLine();
                // Draws Bitmap-offscreen
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Processing to move
                // Limit on storage capacity.
                if (mLines.size() >= NUM_LINES) {
                    mLines.remove(0);// Update-Loop will be processed in time because of this situation.
                }
                // Store line segment value
                mLines.add(new LineSegment(mPointOld.x, mPointOld.y, x, y));
                mPointOld.set(x, y); // Set point
                // Draws offscreen and make Bitmap
                drawLine();
                // Draws Bitmap-offscreen
                invalidate();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Same effect as the ACTION_DOWN branch of dispatchFreePadEvent.
     */
    public void dispatchActionDown(MotionEvent event) {
        mLines.clear(); // Erase segment
        mPointOld.set(event.getX(), event.getY());// Set point
    }

    /**
     * Unlike the ACTION_UP branch, this adds no segment. It only trims the list and redraws.
     */
    public void dispatchActionUp() {
        // Limit on storage capacity.
        if (mLines.size() >= NUM_LINES) {
            mLines.remove(0);// Update-Loop will be processed in time because of this situation.
        }
        // Draws offscreen and make Bitmap
        drawLine();
        // Draws Bitmap-offscreen
        invalidate();
    }

    /**
     * Runs on mHandler every 33 ms, about 30 times a second, while attached.
     */
    @Override
    public void run() {
        // Draws offscreen and make Bitmap
        drawLine();
        // Draws Bitmap-offscreen
        invalidate();

        // Erases if there is no drawing component.
        if (!mIsAttachedToWindow) {
            mLines.clear(); // Clears segment
        } else {
            // Update-Loop(30Hz)
            mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    }
}
