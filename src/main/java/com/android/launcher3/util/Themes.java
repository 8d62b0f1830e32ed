/*
 * Reads the colorAccent attribute of the context's theme; when the theme does not set it, the
 * colour is 0.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.content.res.TypedArray;

/** Values of the context's theme. */
public class Themes {

    public static int getColorAccent(Context context) {
        TypedArray ta = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }
}
