/*
 * Holds the state of a single drag and decides where it lands. startDrag records the view, the
 * source and the payload. A DragLayer then passes in each touch event, which updates the finger
 * position and fixes which layer draws the dragged view. On lift the screen position is tested
 * against the registered targets, and in every case the source learns the outcome through
 * onDropCompleted.
 */
package com.draratro.seconddisplay.ui.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Runs a drag from a DragSource to one of the registered drop targets. The DragLayer under the
 * finger feeds it the touch events; the drop goes to the target under the finger when it lifts.
 */
public class DragController {

    /**
     * A view that takes drops; it tells whether it took the dragged thing.
     */
    public interface DropTarget {
        boolean onDrop(DragSource source, Object dragInfo);
    }

    private final Context mContext;
    private final ArrayList<View> mDropTargets = new ArrayList<View>();
    private DragSource mDragSource;
    private Object mDragInfo;
    private View mDragView;
    private View mDragLayer;
    private float mX;
    private float mY;

    public DragController(Context context) {
        mContext = context;
    }

    /**
     * Starts dragging v, carrying dragInfo, from source.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        mDragView = v;
        mDragSource = source;
        mDragInfo = dragInfo;
        // Cleared so that no layer draws the view until one feeds in the first touch event.
        mDragLayer = null;
    }

    boolean isDragging() {
        return mDragSource != null;
    }

    /** A touch event of the drag, in layer's coordinates; lifting the finger drops. */
    void onTouchEvent(View layer, MotionEvent event) {
        mDragLayer = layer;
        mX = event.getX();
        mY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Raw coordinates are screen coordinates, matching getLocationOnScreen in drop.
            drop(event.getRawX(), event.getRawY());
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            endDrag(null, false);
        }
    }

    private void drop(float x, float y) {
        View target = null;
        int[] at = new int[2];
        for (View view : mDropTargets) {
            view.getLocationOnScreen(at);
            // Hidden targets are skipped, and a later match overrides an earlier one. Example: a
            // target at (100, 200) sized 50 by 40 takes x from 100 to 149 and y from 200 to 239.
            if (view.isShown() && x >= at[0] && x < at[0] + view.getWidth() && y >= at[1]
                    && y < at[1] + view.getHeight()) {
                target = view;
            }
        }
        endDrag(target, target != null && ((DropTarget) target).onDrop(mDragSource, mDragInfo));
    }

    private void endDrag(View target, boolean success) {
        // State is cleared before the callback, so the source already sees no drag running and may
        // start another.
        DragSource source = mDragSource;
        mDragSource = null;
        mDragInfo = null;
        mDragView = null;
        if (mDragLayer != null) {
            // Redraws the layer so the dragged view disappears.
            mDragLayer.invalidate();
        }
        source.onDropCompleted(target, success);
    }

    /** Draws the dragged view under the finger, over the layer that runs the drag. */
    void drawDragView(View layer, Canvas canvas) {
        if (mDragView != null && layer == mDragLayer) {
            canvas.save();
            // Centres the view on the finger: at (300, 400), a 100 by 60 view is drawn from (250,
            // 370).
            canvas.translate(mX - mDragView.getWidth() / 2f, mY - mDragView.getHeight() / 2f);
            mDragView.draw(canvas);
            canvas.restore();
        }
    }

    /** The target must be a DropTarget. */
    public void addDropTarget(View target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(View target) {
        mDropTargets.remove(target);
    }
}
