package com.velrovio.hexa.preference.android_style;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

/**
 * The quick settings screen, which opens the launcher style screen. While it lives it stands in
 * {@link #myInstance}, so that applying a style can finish it.
 */
public class QuickSettings extends SettingsActivity {

    public static QuickSettings myInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myInstance = this;
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new QuickSettingsFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (myInstance == this) {
            myInstance = null;
        }
        super.onDestroy();
    }

    public static class QuickSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName(Utilities.SHARED_PREFERENCES_KEY);
            addPreferencesFromResource(R.xml.preferences_quick_settings);
        }
    }
}
