/*
 * List row that renders a section heading in bold on its own layout; it is never clickable, so the
 * adapter disables it.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

public class DiscInfoCategoryItem implements DiscInfoItemInterface {
    private final String mTitleStr;

    private final DiscInfoItemType mItemType = DiscInfoItemType.Category;

    public DiscInfoCategoryItem(String title) {
        mTitleStr = title;
    }

    public String getName() {
        return mTitleStr;
    }

    @Override
    public DiscInfoItemType getItemViewType() {
        return mItemType;
    }

    @Override
    public int getLayout() {
        return R.layout.discinfo_category_item;
    }

    @Override
    public void render(View view) {
        // A layout without the title view leaves the row blank instead of failing.
        TextView titleView = (TextView) view.findViewById(R.id.discinfo_category_title);
        if (null != titleView) {
            titleView.setText(mTitleStr);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
