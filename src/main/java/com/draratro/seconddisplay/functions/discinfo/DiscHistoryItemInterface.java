/*
 * The adapter asks for the view type and layout before inflating, calls render on every bind, and
 * reads isClickable for the enabled state.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.view.View;

/**
 * One row of the disc history list, which gives its view type, its layout, how it fills an
 * inflated view of that layout and whether it can be tapped.
 */
public interface DiscHistoryItemInterface {

    DiscHistoryItemType getItemViewType();

    int getLayout();

    void render(View view);

    boolean isClickable();
}
