/*
 * Acts as both the click target and the drop target for one shortcut-bar tab. setShortcutBar must
 * run before the first tap or drop, since both handlers ask the bar for edit mode. setFunctionItem
 * needs the shortcut_tab children already inflated in order to find the title view. Outside edit
 * mode a tap runs the item's listener; in edit mode a drop is handed to ShortcutBar.replaceTab.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratro.seconddisplay.common.activitylog.ExecuteType;
import com.draratro.seconddisplay.ui.drag.DragController;
import com.draratro.seconddisplay.ui.drag.DragSource;
import com.draratro.seconddisplay.view.R;

/**
 * One tab of the shortcut bar, inflated from shortcut_tab, showing a function item. A tap opens
 * the function; while the bar is being edited, a function dropped on the tab takes its place.
 */
public class ShortcutTabView extends FrameLayout implements DragController.DropTarget,
        View.OnClickListener {
    private FunctionItem mFunctionItem;
    private ShortcutBar mShortcutBar;
    private DragController mDragController;

    public ShortcutTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /**
     * The title is also used as the content description, so accessibility services read the same
     * label that is shown.
     */
    public void setFunctionItem(FunctionItem item) {
        mFunctionItem = item;
        ((TextView) findViewById(R.id.function_item_title)).setText(item.getTitle());
        setContentDescription(item.getTitle());
    }

    void setShortcutBar(ShortcutBar shortcutBar) {
        mShortcutBar = shortcutBar;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    @Override
    public void onClick(View v) {
        // Placeholder tabs have no item; an edited bar only takes drops.
        if (mFunctionItem != null && !mShortcutBar.isEditMode()
                && mFunctionItem.getListener() != null) {
            mFunctionItem.getListener().onFunctionSelected(ExecuteType.launcher);
        }
    }

    @Override
    public boolean onDrop(DragSource source, Object dragInfo) {
        // Returning false rejects the drop, either for a tab with no item or when the bar is not
        // being edited.
        if (mFunctionItem == null || !mShortcutBar.isEditMode()) {
            return false;
        }
        // dragInfo must be a FunctionItem, or the cast throws ClassCastException. The tab's
        // current item and the dragged one go to the bar, which does the replacing.
        mShortcutBar.replaceTab(mFunctionItem, (FunctionItem) dragInfo);
        return true;
    }
}
