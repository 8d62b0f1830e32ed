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
 * Tagged "drawer" it is the drawer's bar: pref_show_qsb_in_drawer shows it, and
 * pref_search_bar_style_in_drawer gives its shape (Android 6 square, Android 8 rounded, Android 9 a pill).
 */
public class HotseatQsbWidget extends FrameLayout {

    public HotseatQsbWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences prefs = Utilities.getPrefs(context);
        boolean inDrawer = "drawer".equals(getTag());
        setVisibility(prefs.getBoolean(inDrawer ? "pref_show_qsb_in_drawer" : "pref_show_qsb_in_dock", true)
                ? VISIBLE : INVISIBLE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius((inDrawer ? drawerRadius(prefs) : prefs.getInt("pref_qsb_radius", 24))
                * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    /** The corner radius (dp) of each drawer search bar style: "3" Android 6, "1" Android 8, "5" Android 9. */
    private static int drawerRadius(SharedPreferences prefs) {
        switch (prefs.getString("pref_search_bar_style_in_drawer", "5")) {
            case "3":
                return 0;
            case "1":
                return 8;
            default:
                return 24;
        }
    }
}
