package com.velrovio.hexa;

import android.os.Bundle;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

/**
 * The root settings screen, with a row for each settings screen. While it lives it stands in
 * {@link #pieSettingsActivity}, so that a theme change can recreate it.
 */
public class SettingsActivity extends com.android.launcher3.SettingsActivity {

    public static SettingsActivity pieSettingsActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pieSettingsActivity = this;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RootSettingsFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (pieSettingsActivity == this) {
            pieSettingsActivity = null;
        }
        super.onDestroy();
    }

    public static class RootSettingsFragment extends CustomPrefFragmentWithoutDivider {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName(Utilities.SHARED_PREFERENCES_KEY);
            addPreferencesFromResource(R.xml.preferences_root);
        }
    }
}
