/*
 * Paints a vertical shade, from transparent to a translucent black, over the lower part of the
 * view. The constructor reads both settings once, onSizeChanged builds the gradient from the new
 * height, and onDraw fills the whole view with it, so a settings change shows only in a view built
 * afterwards.
 */
package com.android.launcher3.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.Utilities;

/**
 * The shade behind the dock: it darkens towards the bottom over pref_gradient_size percent of the
 * view's height, and draws nothing while pref_disable_gradient is on.
 */
public class GradientView extends View {

    private final Paint mPaint = new Paint();
    private final boolean mDisabled;
    private final int mSizePercent;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences prefs = Utilities.getPrefs(context);
        mDisabled = prefs.getBoolean("pref_disable_gradient", false);
        mSizePercent = prefs.getInt("pref_gradient_size", 50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Where the shade starts: with h 400 and the default 50, top is 200, and above it CLAMP
        // keeps the transparent end colour.
        float top = h - h * mSizePercent / 100f;
        mPaint.setShader(new LinearGradient(0, top, 0, h, Color.TRANSPARENT, 0x99000000,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mDisabled) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
    }
}
