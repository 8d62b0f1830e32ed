package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;

import com.velrovio.hexa.preference.dark_mode.LatLng;

import java.util.concurrent.Executor;

/**
 * Static helpers shared by the launcher and its settings. Every setting lives in the file
 * {@link #SHARED_PREFERENCES_KEY}, the one that the settings screens bind their preferences to.
 */
public final class Utilities {

    public static final String SHARED_PREFERENCES_KEY = "com.android.launcher3.prefs";

    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /** Custom icons chosen by the user, keyed by component. */
    public static SharedPreferences getUserIconPrefs(Context context) {
        return context.getSharedPreferences("customusericons.prefs", Context.MODE_PRIVATE);
    }

    /** Custom labels chosen by the user, keyed by component. */
    public static SharedPreferences getUserLablesPrefs(Context context) {
        return context.getSharedPreferences("customuserlabels.prefs", Context.MODE_PRIVATE);
    }

    /** Starts the home activity again in a fresh task, so that it reloads every setting. */
    public static void restartLauncher(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(home);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setStringValue(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setFloatValue(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).apply();
    }

    public static void setIntValue(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void setHomeScreenIconSize(Context context, float size) {
        setFloatValue(context, "pref_icon_size_home", size);
    }

    /** Settings follow the app's theme only when this is on. */
    public static boolean useThemeInSettings(Context context) {
        return getPrefs(context).getBoolean("pref_theme_in_settings", false);
    }

    /** pref_theme holds "1" for light, "3" or "5" for dark and "4" or "6" for black. */
    public static boolean isDarkModeOn(Context context) {
        int theme = Integer.valueOf(getPrefs(context).getString("pref_theme", "1"));
        return theme >= 3 && theme <= 6;
    }

    public static void setDarkModeOn(Context context) {
        setStringValue(context, "pref_theme", "3");
    }

    public static void setLightModeOn(Context context) {
        setStringValue(context, "pref_theme", "1");
    }

    /** The last known location; (0, 0) when none was stored. */
    public static LatLng getLastLocation(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return new LatLng(prefs.getFloat("pref_last_latitude", 0f),
                prefs.getFloat("pref_last_longitude", 0f));
    }

    public static void setLastLocation(Context context, LatLng location) {
        getPrefs(context).edit().putFloat("pref_last_latitude", (float) location.getLatitude())
                .putFloat("pref_last_longitude", (float) location.getLongitude()).apply();
    }

    public static boolean isHomeScreenImported(Context context) {
        return getPrefs(context).getBoolean("pref_home_screen_imported", false);
    }

    public static boolean homePopup(Context context) {
        return getPrefs(context).getBoolean("pref_use_popup_on_home", true);
    }

    public static boolean isChangeGrid(Context context) {
        return getPrefs(context).getBoolean("pref_change_grid_size", false);
    }

    /**
     * The rows and columns are ListPreference values, stored as numeric strings; they count only
     * with the custom grid, the default grid has 5.
     */
    public static int getAmountOfHomeScreenRows(Context context) {
        return isChangeGrid(context)
                ? Integer.valueOf(getPrefs(context).getString("pref_home_num_rows", "5")) : 5;
    }

    public static int getAmountOfHomeScreenCols(Context context) {
        return isChangeGrid(context)
                ? Integer.valueOf(getPrefs(context).getString("pref_home_num_columns", "5")) : 5;
    }

    public static boolean fullWidthWidgets(Context context) {
        return getPrefs(context).getBoolean("pref_full_width_widgets", false);
    }

    /** True when At a glance is off (its switch shows the inverse). */
    public static boolean isSmartSpaceStyleDisabled(Context context) {
        return getPrefs(context).getBoolean("pref_disable_smartspace", false);
    }

    /** The SmartSpaceStyle value; empty when none was chosen. */
    public static String getSmartSpaceStyle(Context context) {
        return getPrefs(context).getString("pref_smartspace_style", "");
    }

    public static void setSmartSpaceStyle(Context context, String style) {
        setStringValue(context, "pref_smartspace_style", style);
    }

    public static boolean disableHotseat(Context context) {
        return getPrefs(context).getBoolean("pref_disable_hotseat", false);
    }

    public static int getDockIcons(Context context) {
        return getPrefs(context).getInt("pref_hotseat_num_icons", 5);
    }

    public static boolean labelsInHotseat(Context context) {
        return getPrefs(context).getBoolean("pref_hotseat_show_labels", false);
    }

    public static int getDockArrowAndLineColor(Context context) {
        return getPrefs(context).getInt("caret_and_line_color", Color.WHITE);
    }

    public static int getCustomAccentColor(Context context) {
        return getPrefs(context).getInt("custom_accent_color", 0xFF1E88E5);
    }

    public static int getDrawerBackgroundColor(Context context) {
        return getPrefs(context).getInt("pref_drawer_background_color", Color.WHITE);
    }
}
