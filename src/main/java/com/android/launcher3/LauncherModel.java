package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Loads the launchable activities into {@link AllAppsList#data} and hands them to the home. */
public class LauncherModel {

    private final Context mContext;
    private final IconCache mIconCache;
    private WeakReference<Launcher> mLauncher = new WeakReference<>(null);

    LauncherModel(Context context, IconCache iconCache) {
        mContext = context;
        mIconCache = iconCache;
    }

    /** The home that shows the apps after each load. */
    void initialize(Launcher launcher) {
        mLauncher = new WeakReference<>(launcher);
    }

    /** Keeps the order of the home screen's pages, as the workspace last arranged them. */
    public static void updateWorkspaceScreenOrder(Context context, ArrayList<Long> screens) {
        Utilities.getPrefs(context).edit()
                .putString("workspace_screen_order", TextUtils.join(",", screens)).apply();
    }

    /** Loads the apps again, sorted by title, and shows them on the home. */
    public void forceReload() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : mContext.getPackageManager().queryIntentActivities(main, 0)) {
            ActivityInfo activity = resolveInfo.activityInfo;
            AppInfo app = new AppInfo(new ComponentName(activity.packageName, activity.name),
                    Process.myUserHandle());
            mIconCache.getTitleAndIcon(app, false);
            apps.add(app);
        }
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.title.toString().compareToIgnoreCase(b.title.toString());
            }
        });
        synchronized (AllAppsList.data) {
            AllAppsList.data.clear();
            AllAppsList.data.addAll(apps);
        }
        Launcher launcher = mLauncher.get();
        if (launcher != null) {
            launcher.bindAllApplications();
        }
    }
}
