/*
 * Shows the at-a-glance widget settings as a single full-window preference list, without a preview
 * pane. A switch keyed pref_disable_smartspace controls whether the
 * widgets_home_screen_customize_glance_at entry is on the screen. The fragment removes that entry
 * when the switch reads unchecked and adds the cached instance back when it reads checked. The
 * switch's click listener is attached in onResume and detached in onPause, so it only reacts while
 * the fragment is in the foreground.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.android.launcher3.InverseSwitchPreference;
import com.android.launcher3.SettingsActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

public class HomeScreenWidgetsAtGlance extends SettingsActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation because the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomescreenSettingsFragment())
                    .commit();
        }

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        final Fragment f = Fragment.instantiate(
                this, pref.getFragment(), pref.getExtras());
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(getFragmentManager(), pref.getKey());
        } else {
            // Here a sub-screen replaces the whole window content, and the back stack entry named
            // by the key lets Back return to the list.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, f)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        // Reports the start as handled, so the framework does not open the screen a second time.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up behaves like Back, popping a pushed sub-screen before leaving the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class HomescreenSettingsFragment extends CustomPrefFragmentWithoutDivider  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        /**
         * Holds the customize entry even while it is removed from the screen, because
         * findPreference can no longer reach it then.
         */
        private Preference hideShowPreference;



        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before the resource is loaded, so the switches read and write the named
            // preference file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_home_screen_widgets_at_glance);
            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            initialize();
        }

        @Override
        public void onPause() {
            super.onPause();
            Preference preference = findPreference("pref_disable_smartspace");
            // Detached while paused, so clicks are only handled between onResume and onPause.
            if(preference!=null)preference.setOnPreferenceClickListener(null);
        }

        @Override
        public void onResume() {
            super.onResume();
            Preference preference =findPreference("pref_disable_smartspace");
            if(preference!=null)preference.setOnPreferenceClickListener(this);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String key = preference.getKey();
            switch (key) {

            }

            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Example: if the switch reads checked when the listener runs, the entry is added
            // back; if it reads unchecked, the entry is removed.
            if ("pref_disable_smartspace".equals(preference.getKey())) {
                if(((InverseSwitchPreference)preference).isChecked())
                    showBottomPreference();
                else
                    hideBottomPreference();
            }
            // False lets the switch's own click handling go on.
            return false;
        }

        private void initialize(){
            // Cached before any removal, so that showBottomPreference can add this same object
            // back later.
            hideShowPreference = findPreference("widgets_home_screen_customize_glance_at");

            InverseSwitchPreference inverseSwitchPreference  = (InverseSwitchPreference) findPreference("pref_disable_smartspace");
            if(inverseSwitchPreference!=null){
                // inverseCheck runs before the state is read, so the first hide below depends on
                // the state it leaves.
                inverseSwitchPreference.inverseCheck();
                if(!inverseSwitchPreference.isChecked())
                    hideBottomPreference();
            }
        }

        private void hideBottomPreference(){
            Preference preference =findPreference("widgets_home_screen_customize_glance_at");
            // The null check makes a repeated hide harmless: once the entry is removed,
            // findPreference returns null and nothing happens.
            if(preference!=null) getPreferenceScreen().removePreference(preference);
        }

        private void showBottomPreference(){
            // Adds the instance cached in initialize rather than creating a new one.
            getPreferenceScreen().addPreference(hideShowPreference);
        }




    }

}
