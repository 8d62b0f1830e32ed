/*
 * Settings activity for the dock. On first creation it puts DocSettingsWithPreviewFragment into
 * the content area. When a preference links to another fragment, it opens that fragment as a
 * dialog or as a screen on the back stack, and the Up button acts as Back. The inner
 * DockSettingsFragment loads the dock preferences into the launcher preference file. It hides two
 * sub-screen entries while the dock switch is unchecked and shows them again when a click leaves
 * it checked.
 */
package com.velrovio.hexa.preference.interface_customization.doc;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.android.launcher3.InverseSwitchPreference;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

/**
 * Settings screen for the home-screen dock. It hosts DockSettingsFragment and opens
 * sub-screens that preferences link to.
 */
public class HomeScreenDock extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new DocSettingsWithPreviewFragment()).commit();
        }
    }

    /**
     * Instantiates the class named by the preference with its extras as arguments. A
     * DialogFragment is shown with the preference key as tag; anything else replaces the content
     * and goes on the back stack under that key, so Back returns here. Returning true marks the
     * request as handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference
            pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        final Fragment fragment = Fragment.instantiate(this, pref.getFragment(), args);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getFragmentManager(), pref.getKey());
        } else {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        return true;
    }

    public static class DockSettingsFragment extends CustomPrefFragmentWithoutDivider implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {
        /**
         * Keys of the two entries that are removed from the screen while the dock is off.
         */
        private static final String VISIBILITY_AND_DISPLAY_DOCK = "visibility_and_display_dock";
        private static final String ICONS_DOCK = "icons_dock";

        private Preference visibilityAndDisplayPreference;
        private Preference iconsPreference;
        private InverseSwitchPreference dockEnabledInversePreference;
        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            // Uses the launcher's own preference file, so the switch reads and writes the same
            // values the launcher and the preview listen to.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_dock_home_screen);
            initActionBar();
            // Must come before setDefaultValues, which reads the fields filled here.
            initializePreferences();
            setDefaultValues();
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                // Show the Up button in the action bar.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // The click listener is attached only while resumed and detached here.
            setOnPreferenceClickListener(null);
        }

        @Override
        public void onResume() {
            super.onResume();
            setOnPreferenceClickListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            switch (key) {

            }
            return false;
        }

        /**
         * Only the dock switch is handled: if it is checked the sub-screen entries are put back,
         * otherwise they are removed. Returning false leaves the click unconsumed.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if ("pref_disable_hotseat".equals(preference.getKey())) {
                if (((InverseSwitchPreference) preference).isChecked()) {
                    showDockPreferences();
                } else {
                    hideDockPreferences();
                }
            }
            return false;
        }

        private void initializePreferences() {
            visibilityAndDisplayPreference = findPreference(VISIBILITY_AND_DISPLAY_DOCK);
            iconsPreference = findPreference(ICONS_DOCK);
            dockEnabledInversePreference = (InverseSwitchPreference) findPreference("pref_disable_hotseat");
        }

        private void setOnPreferenceClickListener(Preference.OnPreferenceClickListener listener) {
            if (dockEnabledInversePreference != null) {
                dockEnabledInversePreference.setOnPreferenceClickListener(listener);
            }
        }

        /**
         * Seeds the switch's default from the stored dock state, with enabled meaning the dock is
         * not disabled. After inverseCheck, an unchecked switch removes the sub-screen entries, so
         * the screen opens matching the current setting.
         */
        private void setDefaultValues() {
            boolean enabled = !Utilities.disableHotseat(getActivity());
            dockEnabledInversePreference.setDefaultValue(enabled);
            if (dockEnabledInversePreference != null) {
                dockEnabledInversePreference.inverseCheck();
                if (!dockEnabledInversePreference.isChecked()) {
                    hideDockPreferences();
                }
            }
        }

        private void hideDockPreferences() {
            hidePreference(visibilityAndDisplayPreference);
            hidePreference(iconsPreference);
        }

        private void showDockPreferences() {
            showPreference(visibilityAndDisplayPreference);
            showPreference(iconsPreference);
        }

        /**
         * Null is ignored, so a key missing from the XML just leaves nothing to show or hide.
         */
        private void showPreference(Preference preference) {
            if (preference != null) {
                getPreferenceScreen().addPreference(preference);
            }
        }

        private void hidePreference(Preference preference) {
            if (preference != null) {
                getPreferenceScreen().removePreference(preference);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button is handled as Back; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
