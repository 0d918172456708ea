package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.draratro.seconddisplay.ui.drag.DragController;

/**
 * One tab of the shortcut bar, inflated from shortcut_tab, showing a function item.
 */
public class ShortcutTabView extends FrameLayout {
    private FunctionItem mFunctionItem;
    private ShortcutBar mShortcutBar;
    private DragController mDragController;

    public ShortcutTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFunctionItem(FunctionItem item) {
        mFunctionItem = item;
    }

    void setShortcutBar(ShortcutBar shortcutBar) {
        mShortcutBar = shortcutBar;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }
}
