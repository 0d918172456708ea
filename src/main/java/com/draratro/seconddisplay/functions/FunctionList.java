/*
 * ArrayList of function items that adds lookup by ID, removal by ID and a stable priority sort.
 */
package com.draratro.seconddisplay.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * An ArrayList of FunctionItem objects with lookup by function ID.
 */
public class FunctionList extends ArrayList<FunctionItem> {

    /**
     * Returns the item with the given ID, or null if there is none.
     */
    public FunctionItem findItemById(String id) {
        for (FunctionItem item : this) {
            // Linear scan that returns the first match, so with duplicate IDs only the earliest
            // item is found.
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes the item with the given ID; returns true if there was one.
     */
    public boolean remove(String id) {
        // Resolves to ArrayList.remove(Object); for an unknown ID it passes null, which removes
        // nothing unless the list holds a null element.
        return remove(findItemById(id));
    }

    /**
     * Orders the items by ascending priority; items of equal priority keep their order.
     */
    public void sortByPriority() {
        Collections.sort(this, new Comparator<FunctionItem>() {
            @Override
            public int compare(FunctionItem a, FunctionItem b) {
                // Integer.compare avoids the overflow a subtraction would hit, for example
                // Integer.MAX_VALUE against -1.
                return Integer.compare(a.getPriority(), b.getPriority());
            }
        });
    }
}
