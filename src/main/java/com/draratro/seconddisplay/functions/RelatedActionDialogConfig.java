package com.draratro.seconddisplay.functions;

import android.content.Context;

import com.draratro.seconddisplay.common.social.SNItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rows of the related-action dialog for the current dialog status.
 */
public class RelatedActionDialogConfig {

    /**
     * One row of the related-action dialog.
     */
    public static class ServiceItem {
        private String mName;
        private boolean mIsSelectable;
        private boolean mHasChild;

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

    public static void Initialize(Context context, RelatedActionDialogStatus status) {
        throw new UnsupportedOperationException();
    }

    public static void Destroy() {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<ServiceItem> getActionList() {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<ServiceItem> getRelatedList() {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<ServiceItem> getPartyList() {
        throw new UnsupportedOperationException();
    }

    public static ArrayList<ServiceItem> createSocialListFromSNItemList(List<SNItem> snItemList,
            String emptyText) {
        throw new UnsupportedOperationException();
    }
}
