package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.UserHandle;

/** An app that is still being installed; the store shows its progress. */
public class PromiseAppInfo extends AppInfo {

    public PromiseAppInfo(ComponentName componentName, UserHandle user) {
        super(componentName, user);
    }

    /** The app's page in the store. */
    public Intent getMarketIntent() {
        return new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + componentName.getPackageName()));
    }
}
