package com.draratro.seconddisplay.functions.discinfo;

/**
 * Enum object to represent List Item type. Note: Item type number is
 * responsibility of the developer.
 */
public enum DiscInfoItemType {
    Category(0),
    Thumbnail(1),
    Title(2),
    TitleWithAdditionalInfo(3),
    Description(4);

    /**
     * SIZE must equal the number of constants, and type numbers must stay in 0..SIZE-1, since the
     * adapter's view type count comes from it.
     */
    private static final int SIZE = 5;
    private final int typeNum;

    DiscInfoItemType(int num) {
        typeNum = num;
    }

    public int getTypeNum() {
        return this.typeNum;
    }

    /**
     * Getter method for static SIZE object. Return the number of types
     * registered at this class. Note: This method helps to determine
     * Adapter#getViewTypeCount()
     * @return size of ViewItemType
     */
    public static int getSize() {
        return SIZE;
    }
}
