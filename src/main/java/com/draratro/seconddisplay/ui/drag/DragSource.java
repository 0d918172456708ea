/*
 * Contract for views or screens that start drags: a controller is handed in, and the outcome comes
 * back when the drag ends.
 */
package com.draratro.seconddisplay.ui.drag;

import android.view.View;

/**
 * A view or screen that drags can start from.
 */
public interface DragSource {
    void setDragController(DragController dragger);

    /**
     * Called when a drag started here ends on target; success tells whether it was dropped.
     */
    void onDropCompleted(View target, boolean success);
}
