package com.android.launcher3.badge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.android.launcher3.Utilities;

/**
 * Draws a notification badge on an icon of the settings previews, as the badge settings say: a
 * dot, or a larger circle with the count (pref_text_in_badge), at the top right or, for
 * pref_badge_place "2", the top left, scaled by pref_dot_radius or pref_badge_size.
 */
public class BadgeRendererForPreview {

    private static final float DOT_SIZE = 0.2f;
    private static final float COUNT_SIZE = 0.4f;
    private static final int BADGE_COLOR = 0xFFE53935;

    private final Context mContext;
    private final int mIconSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BadgeRendererForPreview(Context context, int iconSizePx) {
        mContext = context;
        mIconSize = iconSizePx;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws the badge of badgeInfo on the icon that iconBounds holds. */
    public void draw(Canvas canvas, Rect iconBounds, BadgeInfo badgeInfo) {
        SharedPreferences prefs = Utilities.getPrefs(mContext);
        boolean showCount = prefs.getBoolean("pref_text_in_badge", false);
        float radius = showCount
                ? mIconSize * COUNT_SIZE / 2 * prefs.getFloat("pref_badge_size", 1f)
                : mIconSize * DOT_SIZE / 2 * prefs.getFloat("pref_dot_radius", 1f);
        float x = "2".equals(prefs.getString("pref_badge_place", "1"))
                ? iconBounds.left + radius : iconBounds.right - radius;
        float y = iconBounds.top + radius;
        mPaint.setColor(BADGE_COLOR);
        canvas.drawCircle(x, y, radius, mPaint);
        if (showCount) {
            mPaint.setColor(Color.WHITE);
            mPaint.setTextSize(radius * 1.2f);
            canvas.drawText(String.valueOf(badgeInfo.getNotificationCount()), x,
                    y - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }
}
