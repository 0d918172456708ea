/*
 * The constant names are written as the from field of showScreen events.
 */
package com.draratro.seconddisplay.common.activitylog;

/**
 * Where a function was started from, as logged.
 */
public enum ExecuteType {
    launcher
}
