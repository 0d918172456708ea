/*
 * Holds the related-action dialog's row lists in static fields shared by every caller. Initialize
 * builds all three from localized strings and the status flags, the getters hand out those same
 * list objects, and Destroy drops them. The getters therefore return null before Initialize and
 * after Destroy. A change in status shows only after Initialize runs again, since the flags are
 * read only there.
 */
package com.draratro.seconddisplay.functions;

import android.content.Context;

import com.draratro.seconddisplay.common.social.SNItem;
import com.draratro.seconddisplay.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of the related-action dialog for the current dialog status: the actions
 * (search, share, party, and the disc's details), the search services and the party actions.
 * The names are those the dialog compares the tapped rows with.
 */
public class RelatedActionDialogConfig {

    /**
     * One row of the related-action dialog.
     */
    public static class ServiceItem {
        private String mName;
        /**
         * Every row built by add is selectable; only the empty social row is not.
         */
        private boolean mIsSelectable;
        /**
         * Set for the search, share and party action rows, and false for every other row.
         */
        private boolean mHasChild;

        ServiceItem(String name, boolean isSelectable, boolean hasChild) {
            mName = name;
            mIsSelectable = isSelectable;
            mHasChild = hasChild;
        }

        public String getName() {
            return mName;
        }

        public boolean isSelectable() {
            return mIsSelectable;
        }

        public boolean hasChild() {
            return mHasChild;
        }
    }

    private static ArrayList<ServiceItem> sActionList;
    private static ArrayList<ServiceItem> sRelatedList;
    private static ArrayList<ServiceItem> sPartyList;

    public static void Initialize(Context context, RelatedActionDialogStatus status) {
        // Rebuilt from scratch on each call, so lists fetched earlier keep their old rows and are
        // no longer the ones the getters return.
        sActionList = new ArrayList<ServiceItem>();
        add(sActionList, context, R.string.IDMR_TEXT_COMMON_RELATED_CONTENTS_SEARCH_STRING, true);
        add(sActionList, context, R.string.IDMR_TEXT_COMMON_BUTTON_SHARE_STRING, true);
        if (status.isPartySupported()) {
            add(sActionList, context, R.string.IDMR_TEXT_COMMON_PARTY_STRING, true);
        }
        if (status.hasDiscInfo()) {
            // The details row is added last and without a child, and appears only when the status
            // has disc info.
            add(sActionList, context, R.string.IDMR_TEXT_DETAIL_INFORMATION_STRING, false);
        }

        // The same services, in the same order, as the external-service dialog offers.
        sRelatedList = new ArrayList<ServiceItem>();
        add(sRelatedList, context, R.string.IDMR_TEXT_COMMON_SERVICE_YOUTUBE_STRING, false);
        add(sRelatedList, context, R.string.IDMR_TEXT_COMMON_SERVICE_WIKIPEDIA_STRING, false);
        add(sRelatedList, context, R.string.IDMR_TEXT_COMMON_SERVICE_TWITTER_STRING, false);
        if (status.isSubServiceSupported()) {
            add(sRelatedList, context, R.string.IDMR_TEXT_COMMON_SERVICE_IMDB_STRING, false);
        }
        if (status.isBivSupported()) {
            add(sRelatedList, context, R.string.IDMR_TEXT_COMMON_CROSS_SERVICE_SEARCH_STRING,
                    false);
        }

        sPartyList = new ArrayList<ServiceItem>();
        add(sPartyList, context, R.string.IDMR_TEXT_COMMON_PARTY_START_STRING, false);
        add(sPartyList, context, R.string.IDMR_TEXT_COMMON_PARTY_CLOSE_STRING, false);
    }

    private static void add(List<ServiceItem> list, Context context, int nameId,
            boolean hasChild) {
        // Names come from context.getString, so they follow the app's locale at the time
        // Initialize runs.
        list.add(new ServiceItem(context.getString(nameId), true, hasChild));
    }

    public static void Destroy() {
        sActionList = null;
        sRelatedList = null;
        sPartyList = null;
    }

    public static ArrayList<ServiceItem> getActionList() {
        // Returns the shared list itself, so a caller's change alters it for every other caller
        // until the next Initialize.
        return sActionList;
    }

    public static ArrayList<ServiceItem> getRelatedList() {
        return sRelatedList;
    }

    public static ArrayList<ServiceItem> getPartyList() {
        return sPartyList;
    }

    /**
     * One row a sharing service, in the list's order; with none, one row of emptyText that can't
     * be picked.
     */
    public static ArrayList<ServiceItem> createSocialListFromSNItemList(List<SNItem> snItemList,
            String emptyText) {
        ArrayList<ServiceItem> items = new ArrayList<ServiceItem>();
        // A null list counts as empty: the loop guard stops before any get call.
        for (int i = 0; snItemList != null && i < snItemList.size(); i++) {
            items.add(new ServiceItem(snItemList.get(i).getName(), true, false));
        }
        if (items.isEmpty()) {
            // For example, two services give two pickable rows, while null or an empty list gives
            // just this one row.
            items.add(new ServiceItem(emptyText, false, false));
        }
        return items;
    }
}
