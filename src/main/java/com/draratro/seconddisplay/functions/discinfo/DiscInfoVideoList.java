/*
 * Builds the rows for a BD or DVD disc from one ContentInfo. It adds a video thumbnail row and the
 * title rows, then contributor sections for actors, directors, producers and screenwriters, and
 * finally a notes section. Each step appends to one list that is also given to the base class and
 * returned by create, so the order of calls here is the order in which the rows appear.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.content.Context;

import com.draratro.seconddisplay.common.unr.CastInfo;
import com.draratro.seconddisplay.common.unr.ContentInfo;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement of list items for video.
 */
public class DiscInfoVideoList extends DiscInfoAbstractList {
    Context mContext;
    ContentInfo mInfo;

    private final List<DiscInfoItemInterface> mListItem;

    public DiscInfoVideoList(Context context, ContentInfo info) {
        super(context, info);
        this.mContext = context;
        this.mInfo = info;
        mListItem = new ArrayList<DiscInfoItemInterface>();
        super.setListItem(mListItem);
    }

    @Override
    public List<DiscInfoItemInterface> create() {

        // Thumbnail
        createThumbnail();

        // Title
        createTitle();

        // Actor
        String castCategoryStr = mContext.getString(R.string.IDMR_TEXT_DISC_PROPERTY_CAST_STRING);
        // Each contributor list is passed along with its localized heading; how an empty list is
        // handled is left to createContributorList.
        List<CastInfo> castInfo = mInfo.getActorList();
        createContributorList(castInfo, castCategoryStr);

        // Director
        String directorCategoryStr = mContext
                .getString(R.string.IDMR_TEXT_DISC_PROPERTY_DIRECTOR_STRING);
        List<CastInfo> directorInfo = mInfo.getDirectorList();
        createContributorList(directorInfo, directorCategoryStr);

        // Producer
        String producerCategoryStr = mContext
                .getString(R.string.IDMR_TEXT_DISC_PROPERTY_PRODUCER_STRING);
        List<CastInfo> producerInfo = mInfo.getProducerList();
        createContributorList(producerInfo, producerCategoryStr);

        // Writer
        String writerCategoryStr = mContext
                .getString(R.string.IDMR_TEXT_DISC_PROPERTY_SCREENWRITER_STRING);
        List<CastInfo> screenwriterInfo = mInfo.getScreenWriterList();
        createContributorList(screenwriterInfo, writerCategoryStr);

        // Description
        createDescription();

        return mListItem;
    }

    @Override
    protected void createThumbnail() {
        DiscInfoVideoThumbnailItem thumbnail = new DiscInfoVideoThumbnailItem(mContext, mInfo);

        // The thumbnail corresponding to itself is always set.
        mListItem.add(thumbnail);
    }

    /**
     * Create description related information
     */
    private void createDescription() {

        // Starts as empty, so a null description behaves like a blank one and adds no section.
        String noteText = "";
        if (mInfo.getDescription() != null) {
            noteText = mInfo.getDescription().trim();
        }

        // Text of only whitespace, such as "  ", trims to length 0 and adds nothing. Otherwise a
        // notes header and a description row follow, and the row gets the description as returned,
        // not the trimmed copy used for this check.
        if (noteText.length() != 0) {

            // Category
            DiscInfoCategoryItem descriptionCategory = new DiscInfoCategoryItem(
                    mContext.getString(R.string.IDMR_TEXT_DISC_PROPERTY_NOTES_STRING));
            mListItem.add(descriptionCategory);

            // Description
            DiscInfoDescriptionItem note = new DiscInfoDescriptionItem(mInfo.getDescription());
            mListItem.add(note);

        }
    }

}
