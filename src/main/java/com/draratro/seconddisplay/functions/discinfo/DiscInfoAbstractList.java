/*
 * Base for building the disc information list, whose subclasses fill a shared item list with
 * headers and entries. setListItem must supply the target list before createTitle or
 * createContributorList append to it; the subclass implements create and createThumbnail.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.seconddisplay.common.unr.CastInfo;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.view.R;

import java.util.List;

public abstract class DiscInfoAbstractList {

    Context mContext;

    ContentInfo mInfo;

    private List<DiscInfoItemInterface> mListItem;

    public DiscInfoAbstractList(Context context, ContentInfo info) {
        mContext = context;
        mInfo = info;
    }

    /**
     * The list is written in place by the create helpers, so the caller keeps its own reference to
     * the results.
     */
    public void setListItem(List<DiscInfoItemInterface> listItem) {
        mListItem = listItem;
    }

    public abstract List<DiscInfoItemInterface> create();

    /**
     * Initialize contents of List : Thumbnail (common functions)
     */
    protected abstract void createThumbnail();

    /**
     * Initialize contents of List : Title(common functions)
     */
    protected void createTitle() {

        // --- Category ---
        DiscInfoCategoryItem titleCategory =
                new DiscInfoCategoryItem(mContext.getString(R.string.IDMR_TEXT_DISC_PROPERTY_TITLE_STRING));
        mListItem.add(titleCategory);
        // --- Main ---
        DiscInfoTitleItem title = new DiscInfoTitleItem(mInfo.getTitle(), mInfo.getEdition(), null);
        mListItem.add(title);
    }

    /**
     * Initialize contents of List : Actor and Crew
     */
    protected void createContributorList(List<CastInfo> contributorInfo, String categoryStr) {
        // --- Main ---
        if (!contributorInfo.isEmpty()) {
            // --- Category ---
            DiscInfoCategoryItem category = new DiscInfoCategoryItem(categoryStr);
            mListItem.add(category);
            // --- Actor List ---
            for (CastInfo info : contributorInfo) {
                // Example: names "Ann", "  " add one entry, Ann with her role.
                if (!isWhiteSpace(info.getName())) {
                    DiscInfoTitleItem contributor = new DiscInfoTitleItem(info.getName(), info.getRole(), null);
                    mListItem.add(contributor);
                }
            }
        }
    }

    /**
     * The argument must be non-null because it is trimmed before the check.
     */
    private boolean isWhiteSpace(String string) {
        if (TextUtils.isEmpty(string.trim())) {
            return true;
        }
        return false;
    }
}
