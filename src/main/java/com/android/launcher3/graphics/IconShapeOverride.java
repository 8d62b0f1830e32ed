package com.android.launcher3.graphics;

import android.content.Context;
import android.preference.ListPreference;

import com.android.launcher3.Utilities;

/**
 * The shape of the adaptive icons that the launcher makes, chosen in the theme settings and stored
 * under pref_override_icon_shape. Only adaptive icons, from Oreo on, have a shape to choose.
 */
public class IconShapeOverride {

    public static boolean isSupported(Context context) {
        return Utilities.ATLEAST_OREO;
    }

    /** The row shows the chosen shape. */
    public static void handlePreferenceUi(ListPreference preference) {
        preference.setSummary("%s");
    }
}
