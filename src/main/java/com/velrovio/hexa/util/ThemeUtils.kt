/*
 * Applies a settings theme to an activity from launcher preferences. If
 * Utilities.useThemeInSettings is false, the light SettingsTheme is always used. If the auto theme
 * preference is on, the wallpaper's darkness picks dark or light. Otherwise the stored theme
 * number is mapped to a style. As with any setTheme call, it must run before the activity inflates
 * its views.
 */
package com.velrovio.hexa.util

import android.app.Activity
import android.content.Context

import com.android.launcher3.Utilities
import com.android.launcher3.dynamicui.WallpaperColorInfo
import com.velrovio.hexa.R

class ThemeUtils {

    companion object {
        fun setSettingsTheme(activity: Activity) {
            if (Utilities.useThemeInSettings(activity)) {
                if (isSettingsAutoTheme(activity)) {
                    val wallpaperInfo = WallpaperColorInfo.getInstance(activity)
                    if (wallpaperInfo.isDark) {
                        activity.setTheme(R.style.SettingsThemeDark)
                    } else {
                        activity.setTheme(R.style.SettingsTheme)
                    }
                } else {

                    // Mapping: 1 gives light, 3 or 5 gives dark, 4 or 6 gives black, and any other
                    // number gives light. For example, a stored "5" yields SettingsThemeDark.
                    when (getThemeValue(activity)) {
                        1 -> activity.setTheme(R.style.SettingsTheme)
                        3, 5 -> activity.setTheme(R.style.SettingsThemeDark)
                        4 -> activity.setTheme(R.style.SettingsThemeBlack)
                        6 -> activity.setTheme(R.style.SettingsThemeBlack)
                        else -> activity.setTheme(R.style.SettingsTheme)
                    }
                }

            } else {
                activity.setTheme(R.style.SettingsTheme)
            }

        }

        /**
         * Reads pref_theme as a string (default "1") and parses it, so a stored value that is not
         * an integer makes Integer.valueOf throw NumberFormatException.
         */
        private fun getThemeValue(context: Context): Int {
            return Integer.valueOf(
                    java.lang.String.valueOf(
                            Utilities.getPrefs(context).getString("pref_theme", "1")))
        }

        private fun isSettingsAutoTheme(context: Context): Boolean {
            return Utilities.getPrefs(context).getBoolean("pref_autotheme_enabled", false)
        }
    }
}
