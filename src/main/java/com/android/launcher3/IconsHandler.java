package com.android.launcher3;

import android.content.Context;

/** Applies icon packs to app icons. */
public class IconsHandler {

    public IconsHandler(Context context) {
    }
}
