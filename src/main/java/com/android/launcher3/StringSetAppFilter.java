package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;

import java.util.Collections;

/** Leaves out the apps that the user hid: the components in the "hidden-app-set" setting. */
public class StringSetAppFilter extends AppFilter {

    @Override
    public boolean shouldShowApp(ComponentName app, Context context) {
        return app == null || !Utilities.getPrefs(context)
                .getStringSet("hidden-app-set", Collections.<String>emptySet())
                .contains(app.flattenToString());
    }
}
