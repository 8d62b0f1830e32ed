package com.android.launcher3.graphics;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** Turns drawables into icon bitmaps. */
public class LauncherIcons {

    /** The drawable drawn to the launcher's icon size. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getLauncherLargeIconSize();
        return draw(icon, size, size);
    }

    /** The drawable at its own size (at least one pixel). */
    public static Bitmap DrawableToBitmap(Drawable drawable) {
        return draw(drawable, Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1));
    }

    private static Bitmap draw(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
