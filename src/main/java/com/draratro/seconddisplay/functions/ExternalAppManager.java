/*
 * Launches the intent that an ExternalAppSetter supplies, with each getInstance call wrapping a
 * new manager around one setter. The two-argument start first checks that some activity can handle
 * the intent; when none can, it shows an install dialog for the setter's package instead. With a
 * null setter neither method does anything, and ActivityNotFoundException is only logged.
 */
package com.draratro.seconddisplay.functions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentManager;

import com.draratro.seconddisplay.common.log.DevLog;

import java.util.List;

public class ExternalAppManager {

    private ExternalAppSetter mSetter;

    private ExternalAppManager(ExternalAppSetter setter) {
        mSetter = setter;
    }

    public static ExternalAppManager getInstance(ExternalAppSetter setter) {
        return new ExternalAppManager(setter);
    }

    public void start(Activity activity) {
        if (mSetter != null) {
            Intent intent = mSetter.getSettings();
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                DevLog.stackTrace(e);
            }
        }
    }

    public void start(Activity activity, FragmentManager fm) {
        if (mSetter != null) {
            Intent intent = mSetter.getSettings();
            String pkgName = mSetter.getPackageName();
            List<ResolveInfo> list = activity.getPackageManager()
                    .queryIntentActivities(intent, 0);
            // A null or empty query result means nothing installed handles the intent.
            if ((list == null) || (list.size() == 0)) {
                AppInstallDialogFragment.showDialog(fm, pkgName);
            } else {
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    DevLog.stackTrace(e);
                }
            }
        }
    }

}
