package com.android.launcher3.util;

import com.velrovio.hexa.R;

/**
 * The looks of At a glance on the home screen. value is what pref_smartspace_style stores, and
 * containerLayoutId the layout that shows the style.
 */
public enum SmartSpaceStyle {
    ANDROID_9("1", R.layout.smartspace_style_android_9),
    ANDROID_8_AND_7("2", R.layout.smartspace_style_android_8_and_7),
    ANDROID_6("3", R.layout.smartspace_style_android_6);

    public final String value;
    public final int containerLayoutId;

    SmartSpaceStyle(String value, int containerLayoutId) {
        this.value = value;
        this.containerLayoutId = containerLayoutId;
    }

    /** The style that value stands for; Android 9 when none does. */
    public static SmartSpaceStyle getStyleByValue(String value) {
        for (SmartSpaceStyle style : values()) {
            if (style.value.equals(value)) {
                return style;
            }
        }
        return ANDROID_9;
    }
}
