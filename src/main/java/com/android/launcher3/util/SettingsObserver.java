package com.android.launcher3.util;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/** Watches system settings and tells whether the first of them is on. */
public interface SettingsObserver {

    /** Watches settingName and extraSettings, and reports settingName at once. */
    void register(String settingName, String... extraSettings);

    void unregister();

    /** Called with whether the first watched setting is on (1, the default) whenever one changes. */
    void onSettingChanged(boolean keySettingEnabled);

    /** Watches settings of {@link Settings.Secure}. */
    abstract class Secure extends ContentObserver implements SettingsObserver {

        private final ContentResolver mResolver;
        private String mKeySetting;

        public Secure(ContentResolver resolver) {
            super(new Handler());
            mResolver = resolver;
        }

        @Override
        public void register(String settingName, String... extraSettings) {
            mKeySetting = settingName;
            mResolver.registerContentObserver(Settings.Secure.getUriFor(settingName), false, this);
            for (String setting : extraSettings) {
                mResolver.registerContentObserver(Settings.Secure.getUriFor(setting), false, this);
            }
            onChange(true);
        }

        @Override
        public void onChange(boolean selfChange) {
            onSettingChanged(Settings.Secure.getInt(mResolver, mKeySetting, 1) == 1);
        }

        @Override
        public void unregister() {
            mResolver.unregisterContentObserver(this);
        }
    }
}
