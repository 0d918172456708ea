/*
 * Non-clickable header row in the disc history list that shows a category name in bold in its own
 * layout, marked by the Category item type so the list can tell it from entries.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

public class DiscHistoryCategoryItem implements DiscHistoryItemInterface {

    private final String mCategory;
    private final DiscHistoryItemType mItemType = DiscHistoryItemType.Category;

    public DiscHistoryCategoryItem(String category) {
        mCategory = category;
    }

    public String getCategoryName() {
        return mCategory;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.discinfo_category_item;
    }

    @Override
    public void render(View view) {
        TextView categoryTitle = (TextView) view
                .findViewById(R.id.discinfo_category_title);

        // The title is set only if the given view contains it, so a view from another layout is
        // left untouched.
        if (categoryTitle != null) {
            categoryTitle.setText(mCategory);
            categoryTitle.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public DiscHistoryItemType getItemViewType() {
        return mItemType;
    }

}
