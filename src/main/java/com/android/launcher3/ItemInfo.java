package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;

/** Something the launcher shows: an app, a shortcut or a folder. */
public class ItemInfo {

    public CharSequence title;

    public UserHandle user;

    /** The intent that starts this item, or null. */
    public Intent getIntent() {
        return null;
    }

    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }
}
