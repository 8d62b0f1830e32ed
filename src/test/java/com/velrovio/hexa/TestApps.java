package com.velrovio.hexa;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Test helper: installs apps through Robolectric's package manager. */
public final class TestApps {

    /** Installs a launchable app whose activity is packageName.Main. */
    public static ComponentName install(String packageName, String label) {
        return install(packageName, label, Intent.CATEGORY_LAUNCHER);
    }

    /** Installs an app whose MAIN activity, packageName.Main, has the given category. */
    public static ComponentName install(String packageName, String label, String category) {
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = packageManager.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        packageManager.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(component, filter);
        return component;
    }
}
