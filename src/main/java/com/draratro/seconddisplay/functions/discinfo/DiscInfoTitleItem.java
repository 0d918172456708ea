/*
 * A clickable list row that shows a title, optionally with a prefix and optionally with extra
 * text; whether extra text is present decides both its view type and its layout.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

/**
 * Implement of list item for title.(title)
 */
public class DiscInfoTitleItem implements DiscInfoItemInterface {

    private DiscInfoItemType mItemType;
    private int mLayoutType;
    private final String mTitleStr;
    private final String mAdditionalInfo;
    private final String mPrefix;

    public DiscInfoTitleItem(String title, String additionalInfo, String prefix) {
        mTitleStr = title;
        mAdditionalInfo = additionalInfo;
        mPrefix = prefix;

        // Null or empty additional info selects the plain title type and layout; any non-empty
        // text selects the variant with an extra line, and onItemClick handles both types the same
        // way.
        if (!TextUtils.isEmpty(mAdditionalInfo)) {
            mItemType = DiscInfoItemType.TitleWithAdditionalInfo;
            mLayoutType = R.layout.discinfo_title_with_additional_info_item;
        } else {
            mItemType = DiscInfoItemType.Title;
            mLayoutType = R.layout.discinfo_title_item;
        }
    }

    public String getTitle() {
        return mTitleStr;
    }

    @Override
    public DiscInfoItemType getItemViewType() {

        return mItemType;
    }

    @Override
    public int getLayout() {
        return mLayoutType;
    }

    @Override
    public void render(View view) {

        // Title
        TextView titleView = (TextView) view.findViewById(R.id.discinfo_title);
        if (titleView != null) {

            // The prefix is joined with no separator, so "1: " and "Intro" give "1: Intro"; a null
            // or empty prefix leaves the title unchanged.
            if (!TextUtils.isEmpty(mPrefix)) {
                titleView.setText(mPrefix + mTitleStr);
            } else {
                titleView.setText(mTitleStr);
            }
        }

        // Additional infomation if exists
        TextView additionalInfoView = (TextView) view
                .findViewById(R.id.discinfo_title_additional_info);
        // When the inflated layout has no such view, no extra text is set.
        if (additionalInfoView != null) {
            additionalInfoView.setText(mAdditionalInfo);
        }
    }

    @Override
    public boolean isClickable() {
        // Every title row reports itself as clickable, including the track artist rows.
        return true;
    }
}
