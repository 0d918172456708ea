/*
 * Wraps one package name into a launcher intent.
 */
package com.draratro.seconddisplay.functions;

import android.content.Intent;

/**
 * Starts the external app of the given package at its start screen, as the phone's home screen
 * would.
 */
class LaunchExternalAppSetter implements ExternalAppSetter {
    private final String mPackageName;

    LaunchExternalAppSetter(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public Intent getSettings() {
        // Built fresh on each call; setPackage keeps resolution inside that package, so only its
        // launcher activity can match.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mPackageName);
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }
}
