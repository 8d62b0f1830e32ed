package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;

/** Decides which apps the launcher shows; this one shows them all. */
public class AppFilter {

    public boolean shouldShowApp(ComponentName app, Context context) {
        return true;
    }
}
