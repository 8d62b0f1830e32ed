package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;

/** Something the launcher shows: an app, a shortcut or a folder. */
public class ItemInfo {

    /** -1 when the item is not stored; screenId -1 keeps it off every page. */
    public long id = -1;
    public int itemType;
    public long container = -1;
    public long screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int rank;

    public CharSequence title;

    public CharSequence contentDescription;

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
