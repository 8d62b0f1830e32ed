package com.android.launcher3.dynamicui;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

/** The colours of the system wallpaper, as far as the theme needs them. */
public class WallpaperColorInfo {

    private final Context mContext;

    public static WallpaperColorInfo getInstance(Context context) {
        return new WallpaperColorInfo(context.getApplicationContext());
    }

    private WallpaperColorInfo(Context context) {
        mContext = context;
    }

    /** True when the wallpaper's main colour is dark. */
    public boolean isDark() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return false;
        }
        WallpaperColors colors = WallpaperManager.getInstance(mContext)
                .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
        return colors != null && colors.getPrimaryColor().luminance() < 0.5f;
    }
}
