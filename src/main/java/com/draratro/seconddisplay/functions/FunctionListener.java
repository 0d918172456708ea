/*
 * Single-method callback run when its function item is picked, told where the pick came from.
 */
package com.draratro.seconddisplay.functions;

import com.draratro.seconddisplay.common.activitylog.ExecuteType;

/**
 * Receives the selection of a function item; a null source means a programmatic selection.
 */
public interface FunctionListener {
    void onFunctionSelected(ExecuteType from);
}
