package com.draratro.seconddisplay.common.unr;

import java.util.ArrayList;

/**
 * The bookmarks of the device's browser.
 */
public class BookmarkList extends ArrayList<BookmarkInfo> {

    private static final long serialVersionUID = 1L;
}
