/*
 * Finds the launchable activity for an explicit intent through the LauncherApps system service.
 * getInstance builds a new wrapper on each call, and resolveActivity scans the activities of the
 * intent's package for the one whose component matches.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

/** The launchable activities of the user's profiles. */
public class LauncherAppsCompat {

    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static LauncherAppsCompat getInstance(Context context) {
        return new LauncherAppsCompat(context);
    }

    /** The launchable activity that the intent names, or null. */
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        ComponentName component = intent.getComponent();
        // The intent must name a component, whose package narrows the list; only an exact
        // component match counts.
        for (LauncherActivityInfo info : mLauncherApps.getActivityList(component.getPackageName(), user)) {
            if (info.getComponentName().equals(component)) {
                return info;
            }
        }
        return null;
    }
}
