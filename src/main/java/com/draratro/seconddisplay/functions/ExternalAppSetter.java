/*
 * Describes how to launch an outside app: the launch intent plus its package.
 */
package com.draratro.seconddisplay.functions;

import android.content.Intent;

/**
 * Supplies the intent that starts an external app, and that app's package name.
 */
public interface ExternalAppSetter {
    Intent getSettings();

    String getPackageName();
}
