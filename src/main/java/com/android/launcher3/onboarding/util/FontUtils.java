/*
 * Sets a text view's typeface from a font file in the app's assets. Each Font names its asset
 * path, and each call builds the typeface from that file again.
 */
package com.android.launcher3.onboarding.util;

import android.graphics.Typeface;
import android.widget.TextView;

/** The onboarding's fonts, from the app's assets. */
public class FontUtils {

    public enum Font {
        POPPINS_SEMIBOLD("fonts/Poppins-SemiBold.ttf"),
        POPPINS_REGULAR("fonts/Poppins-Regular.ttf");

        private final String mPath;

        Font(String path) {
            mPath = path;
        }
    }

    public static void setFont(TextView view, Font font) {
        view.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), font.mPath));
    }
}
