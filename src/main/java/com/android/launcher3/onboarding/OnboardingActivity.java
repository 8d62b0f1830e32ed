/*
 * Builds the slides of the first run and applies the choices made on them once the last slide is
 * passed. onCreate adds the slides in order, adding the preview slide only when loadFavourites
 * returns true. onLastSlidePassed reads the static choices that the wallpaper and style slides
 * left behind and records that onboarding is done. It then hands over to the style screen with its
 * apply extra and closes.
 */
package com.android.launcher3.onboarding;

import agency.tango.materialintroscreen.MaterialIntroActivity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.ImportFromInstalledLauncher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.onboarding.setup.supported_device.SupportedDeviceSlide;
import com.android.launcher3.onboarding.slider.CustomOnboardingSlide;
import com.android.launcher3.onboarding.slider.CustomSlideLauncherStyle;
import com.android.launcher3.onboarding.slider.CustomSlideWallpaper;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.preference.android_style.QuickSettingLauncherStyle;

import java.io.IOException;

/**
 * The first run: a welcome, the home screen of the launcher used before (when it can be read),
 * then the wallpaper and the style. Done applies both choices and ends the first run.
 */
public class OnboardingActivity extends MaterialIntroActivity {
    public static final String PREF_ONBOARDING_DONE = "pref_onboarding_done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomOnboardingSlide welcome = new CustomOnboardingSlide();
        welcome.setTitle(R.string.onboarding_welcome_title);
        welcome.setDescription(R.string.onboarding_welcome_description);
        welcome.setGifDrawable(R.raw.onboarding_welcome);
        addSlide(welcome);
        if (ImportFromInstalledLauncher.loadFavourites(this)) {
            addSlide(new SupportedDeviceSlide());
        }
        addSlide(new CustomSlideWallpaper());
        addSlide(new CustomSlideLauncherStyle());
    }

    @Override
    public void onLastSlidePassed() {
        // Index 1 of the wallpaper slide sets a bundled wallpaper, and any other index leaves the
        // current one. A failed write is only logged, so the first run still finishes.
        if (CustomSlideWallpaper.mDefaultThemeIndex == 1) {
            try {
                WallpaperManager.getInstance(this).setResource(R.drawable.wallpaper12);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Applied as the launcher style screen applies its choice; Android 6 is for premium only.
        int style = CustomSlideLauncherStyle.mDefaultStyleIndex;
        // When style 6 is picked without premium, the stored preview value is left as it was.
        if (style != 6 || KummyActivity.getIsPremium(this)) {
            Utilities.setIntValue(this, "pref_quick_settings_style_preview_value", style);
        }
        // The flag is stored before the style screen starts.
        Utilities.setBooleanValue(this, PREF_ONBOARDING_DONE, true);
        startActivity(new Intent(this, QuickSettingLauncherStyle.class)
                .putExtra(QuickSettingLauncherStyle.EXTRA_APPLY, true));
        finish();
    }
}
