/*
 * List row that shows a free-text description in its own layout and is never clickable.
 */
package com.draratro.seconddisplay.functions.discinfo;

import android.view.View;
import android.widget.TextView;

import com.draratro.seconddisplay.view.R;

public class DiscInfoDescriptionItem implements DiscInfoItemInterface {
    private final String mDescription;

    private final DiscInfoItemType mItemType = DiscInfoItemType.Description;

    public DiscInfoDescriptionItem(String description) {
        mDescription = description;
    }
    
    @Override
    public DiscInfoItemType getItemViewType() {
        return mItemType;
    }

    @Override
    public int getLayout() {
        return R.layout.discinfo_description_item;
    }

    @Override
    public void render(View view) {
        TextView note = (TextView) view.findViewById(R.id.discinfo_description);
        // A missing description view is skipped.
        if (note != null) {
            note.setText(mDescription);
        }
    }

    @Override
    public boolean isClickable() {
        return false;
    }
}
