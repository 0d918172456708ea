package com.draratro.seconddisplay.ui.drag;

import android.content.Context;
import android.view.View;

/**
 * Runs a drag from a DragSource to one of the registered drop targets.
 */
public class DragController {

    private final Context mContext;

    public DragController(Context context) {
        mContext = context;
    }

    /**
     * Starts dragging v, carrying dragInfo, from source.
     */
    public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
        throw new UnsupportedOperationException();
    }

    public void addDropTarget(View target) {
        throw new UnsupportedOperationException();
    }

    public void removeDropTarget(View target) {
        throw new UnsupportedOperationException();
    }
}
