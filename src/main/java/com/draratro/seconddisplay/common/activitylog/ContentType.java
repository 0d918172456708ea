/*
 * The constant names are written as the type field of showContent events.
 */
package com.draratro.seconddisplay.common.activitylog;

/**
 * Kind of content shown from the now-playing bar, as logged.
 */
public enum ContentType {
    discinfo,
    bivl,
    broadcast
}
