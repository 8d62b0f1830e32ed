/*
 * Converts fixed 8 dp cell-layout paddings into pixels once, from the display density, when the
 * profile is built.
 */
package com.android.launcher3;

import android.content.Context;

/** Sizes of the launcher's parts on this device. */
public class DeviceProfile {

    public final int cellLayoutPaddingLeftRightPx;
    public final int cellLayoutBottomPaddingPx;

    public DeviceProfile(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2.75 this is 8 * 2.75 = 22 px.
        cellLayoutPaddingLeftRightPx = Math.round(8 * density);
        cellLayoutBottomPaddingPx = Math.round(8 * density);
    }
}
