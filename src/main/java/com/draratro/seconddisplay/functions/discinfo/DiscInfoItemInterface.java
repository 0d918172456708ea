package com.draratro.seconddisplay.functions.discinfo;

import android.view.View;

/**
 * One row of the disc info list. Each implementation gives its view type, its layout and how it
 * fills an inflated view of that layout.
 */
public interface DiscInfoItemInterface {

    /**
     * Get Item View type Note: This type determines Adapter#getViewType()
     * @return item view type
     */
    DiscInfoItemType getItemViewType();

    /**
     * Get resource id of this object.
     * @return current view resource id
     */
    int getLayout();

    /**
     * Render itself to the view.
     * @param view view to render.
     */
    void render(View view);

    /**
     * Determine if the item is clickable.
     * @return should return true if this item is clickable.
     */
    boolean isClickable();
}
