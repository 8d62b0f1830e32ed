package com.android.launcher3;

import android.content.Intent;
import android.graphics.Bitmap;

/** An item on the home screen that starts an intent. */
public class ShortcutInfo extends ItemInfo {

    public Intent intent;

    public Bitmap iconBitmap;

    public boolean usingLowResIcon;

    @Override
    public Intent getIntent() {
        return intent;
    }
}
