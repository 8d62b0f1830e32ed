package com.android.launcher3;

import java.util.ArrayList;
import java.util.List;

/** The launchable apps, as LauncherModel loaded them last. */
public class AllAppsList {

    public static final List<AppInfo> data = new ArrayList<>();
}
