/*
 * Hosts the app drawer animation settings, reusing the outer preview layout and filling its
 * preferences pane from preferences_drawer_animations. The activity adds the outer fragment and
 * then the settings fragment on first creation, opens fragments linked from preferences in place
 * or as dialogs, and maps Up to Back. The settings fragment binds to the
 * "com.android.launcher3.prefs" file and can swap the preview fragment by preference key.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.android.launcher3.SettingsActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerAllAppsPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerSearchBarPreviewFragment;

public class AppDrawerAnimations extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on first creation only; on re-creation the fragment manager restores both
        // fragments. The second transaction fills a container from the first fragment's layout, so
        // it is committed after the first.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppDrawerSettingsWithPreviewFragment()).commit();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_app_drawer_preferences, new AppDrawerAnimations.AppDrawerAnimationsSettingsFragment()).commit();

        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Instantiates the class named by the preference, passing its extras. Dialogs are shown
        // tagged with the key, and other fragments replace the content and are pushed on the back
        // stack under that key, so Back returns here.
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        if (fragment  instanceof android.app.DialogFragment) {
            ((android.app.DialogFragment) fragment).show(getFragmentManager(), pref.getKey());
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                    .addToBackStack(pref.getKey()).commit();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back, popping a pushed fragment first if there is one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    public static class AppDrawerAnimationsSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        private Context mContext;

        private static final String TAG = AppDrawerAnimationsSettingsFragment.class.getSimpleName();


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before inflating the preference XML so the preferences persist into this named
            // file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_drawer_animations);
            mContext = getActivity();
            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Shows the clicked preference when it is expandable. Other expandable preferences are
            // not collapsed here, so several can be open at once.
            if (getPreferenceScreen().findPreference(preference.getKey()) instanceof com.android.launcher3.ExpandablePreference) {
                ((com.android.launcher3.ExpandablePreference) getPreferenceScreen().findPreference(preference.getKey())).show();
            }

            Fragment fragment;
            // Maps each key to its preview, with the grid preview for any unmatched key. The
            // preview container is replaced without a back stack entry.
            switch (preference.getKey()){
                case("exp_pref_custom_grid_size"):
                    fragment = new AppDrawerGridPreviewFragment();
                    break;
                case("exp_pref_custom_allapp"):
                    fragment = new AppDrawerAllAppsPreviewFragment();
                    break;
                case("exp_pref_custom_qsb_allapp"):
                    fragment = new AppDrawerSearchBarPreviewFragment();
                    break;
                default:
                    fragment = new AppDrawerGridPreviewFragment();
            }

            getFragmentManager().beginTransaction().replace(R.id.container_app_drawer_preview, fragment).commit();
            return true;
        }



        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // No key is handled, so this returns false for every change, and any preference using
            // this listener keeps its old value.
            switch (preference.getKey()) {

            }
            return false;
        }



    }


}
