/*
 * Bitmap helpers for the onboarding screens. One draws a view into a bitmap and blurs it by
 * scaling it down and back up, and the other clips a bitmap to rounded corners.
 */
package com.android.launcher3.onboarding.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class BitmapUtils {

    private static final int BLUR_SCALE = 8;

    /** A blurred copy of what the view shows: drawn small, then scaled back up with filtering. */
    public static Bitmap loadBlurBitmapFromView(View view) {
        int width = Math.max(view.getWidth(), 1);
        int height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // With a 1080 × 1920 view the small copy is 135 × 240, and filtering on both scalings
        // smooths out the detail. Each side stays at least 1 px.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(width / BLUR_SCALE, 1),
                Math.max(height / BLUR_SCALE, 1), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap only where the rounded rectangle was drawn, so the corners
        // outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
