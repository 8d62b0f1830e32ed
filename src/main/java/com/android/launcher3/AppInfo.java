/*
 * Holds one launchable activity and the intent that starts it. getIntent hands that intent to
 * ItemInfo.getTargetComponent, which reads the component back.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.UserHandle;

/** A launchable activity of an installed app. */
public class AppInfo extends ItemInfo {

    public ComponentName componentName;

    public Intent intent;

    public Bitmap iconBitmap;

    public AppInfo(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
        // setFlags replaces any earlier flags rather than adding to them.
        intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
