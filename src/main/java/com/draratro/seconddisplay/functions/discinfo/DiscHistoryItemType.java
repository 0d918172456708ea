/*
 * Their ordinals, 0 to 3, serve as the adapter's view types.
 */
package com.draratro.seconddisplay.functions.discinfo;

/**
 * The kinds of row in the disc history list.
 */
public enum DiscHistoryItemType {
    Category,
    Title,
    UnknownTitle,
    NoDiscTitle
}
