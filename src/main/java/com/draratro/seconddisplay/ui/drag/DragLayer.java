/*
 * Lets a DragController take over touch input and drawing while a drag runs. Interception diverts
 * the events here, each one is forwarded and triggers a redraw, and the dragged view is painted
 * after the children.
 */
package com.draratro.seconddisplay.ui.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layout over which a dragged view is drawn while a DragController runs the drag: once a drag
 * has started from one of its children, it takes the touch events and hands them to the
 * controller.
 */
public class DragLayer extends FrameLayout {

    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragController(DragController controller) {
        mDragController = controller;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true while dragging keeps the gesture from the children and routes the rest of
        // it to onTouchEvent.
        return mDragController != null && mDragController.isDragging()
                || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragController != null && mDragController.isDragging()) {
            mDragController.onTouchEvent(this, event);
            // Redraws so the dragged view follows the finger.
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragController != null) {
            // Drawn after the children, so it sits on top of them.
            mDragController.drawDragView(this, canvas);
        }
    }
}
