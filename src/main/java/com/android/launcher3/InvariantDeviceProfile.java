package com.android.launcher3;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/** The device's screen, as the launcher lays itself out on it. */
public class InvariantDeviceProfile {

    /** The wallpaper fills the screen. */
    public final Point defaultWallpaperSize;

    public InvariantDeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        defaultWallpaperSize = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public DeviceProfile getDeviceProfile(Context context) {
        return new DeviceProfile(context);
    }
}
