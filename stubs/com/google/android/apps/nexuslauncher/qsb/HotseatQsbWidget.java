package com.google.android.apps.nexuslauncher.qsb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.Utilities;

/**
 * Stand-in for the Pixel launcher's search bar under the dock (its code is not served): a plain bar
 * that shows only while pref_show_qsb_in_dock is on, and rounds its corners by pref_qsb_radius (dp).
 */
public class HotseatQsbWidget extends FrameLayout {

    public HotseatQsbWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences prefs = Utilities.getPrefs(context);
        setVisibility(prefs.getBoolean("pref_show_qsb_in_dock", true) ? VISIBLE : INVISIBLE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(prefs.getInt("pref_qsb_radius", 24)
                * getResources().getDisplayMetrics().density);
        setBackground(background);
    }
}
