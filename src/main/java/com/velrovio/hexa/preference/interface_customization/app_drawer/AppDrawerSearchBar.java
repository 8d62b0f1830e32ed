/*
 * Hosts the app drawer search bar settings beside a preview. The activity puts a layout fragment
 * in place, then this screen's settings fragment into that layout's preferences container. While
 * the show-search-bar switch is off, the style, color, text color and drawer button preferences
 * are taken off the screen. Switching it on puts back the objects cached at startup. Clicking the
 * search bar expandable preference shows the search bar preview in the preview container, and
 * preferences that name a fragment open it as a dialog or a back-stack screen.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.android.launcher3.ExpandablePreference;
import com.android.launcher3.SettingsActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerAllAppsPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerSearchBarPreviewFragment;

import java.util.ArrayList;
import java.util.List;

public class AppDrawerSearchBar extends SettingsActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start adds fragments; after recreation the fragment manager restores them
        // itself.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new AppDrawerSettingsWithPreviewFragment())
                    .commit();

            // Queued after the layout fragment, whose view supplies
            // container_app_drawer_preferences by the time this runs.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_app_drawer_preferences, new AppDrawerSearchBarSettingsFragment())
                    .commit();
        }

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Instantiates the preference's fragment with its extras.
        Fragment mFragment = Fragment.instantiate(this, preference.getFragment(), preference.getExtras());
        // A dialog is shown tagged by key; other fragments take over the content and go on the
        // back stack under the key.
        if (mFragment instanceof DialogFragment)
            ((DialogFragment)mFragment).show(getFragmentManager(), preference.getKey());
        else{
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, mFragment)
                    .addToBackStack(preference.getKey())
                    .commit();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Treats the up arrow like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class AppDrawerSearchBarSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

        private static final String TAG = AppDrawerSearchBarSettingsFragment.class.getSimpleName();
        private ActionBar actionBar;

        /**
         * Preferences shown only while the search bar is enabled; any key not present in the XML
         * is ignored.
         */
        public static final String [] showHideKeys = {
                "pref_search_bar_style_in_drawer",
                "pref_qsb_in_drawer_color",
                "pref_qsb_drawer_text_color",
                "pref_drawer_buttons",
                "drawer_buttons_screen",
        };
        private Context mContext;

        /**
         * Cached preference objects used to restore the hidden entries, because a removed
         * preference is no longer reachable by key.
         */
        private List<Preference> showHideList = new ArrayList<Preference>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Has to precede inflation so the preferences use this shared-preferences file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_drawer_search_bar);

            mContext = getActivity();
            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            findPreference("exp_pref_custom_qsb_allapp").setOnPreferenceClickListener(this);

            initialize();


        }

        private void initialize() {
            // Emptied so repeated calls do not duplicate entries. Caching happens before hiding,
            // so removed preferences can still be restored.
            showHideList.clear();
            for (String key: showHideKeys) {
                Preference pref = findPreference(key);
                if (pref == null) continue;
                showHideList.add(pref);
            }
            SwitchPreference mSwitchPreference = (SwitchPreference) findPreference("pref_show_qsb_in_drawer");
            if (mSwitchPreference != null){
                if (!mSwitchPreference.isChecked()){
                    hideBottomPreferences();
                }
            }

        }

        /**
         * Removes whatever is still on the screen; entries already gone are found as null and
         * skipped.
         */
        private void hideBottomPreferences() {
            for (String key: showHideKeys) {
                Preference pref = findPreference(key);
                if (pref == null) continue;
                getPreferenceScreen().removePreference(pref);
            }
        }

        /**
         * Puts the cached preferences back in array order.
         */
        private void showBottomPreferences() {
            for (Preference pref: showHideList) {
                getPreferenceScreen().addPreference(pref);
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            // Attached here and cleared in onPause, so the switch updates visibility only while
            // the screen is in front.
            Preference mPreference = findPreference("pref_show_qsb_in_drawer");
            if (mPreference!= null){
                mPreference.setOnPreferenceClickListener(this);
            }

        }

        @Override
        public void onPause() {
            super.onPause();

            Preference mPreference = findPreference("pref_show_qsb_in_drawer");
            if (mPreference!= null){
                mPreference.setOnPreferenceClickListener(null);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();

            switch (key){

            }
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The switch is already toggled when this listener runs, so checked means show the
            // search bar options and unchecked means hide them.
            if ("pref_show_qsb_in_drawer".equals(preference.getKey())) {
                if (((SwitchPreference) preference).isChecked()){
                    showBottomPreferences();
                }else {
                    hideBottomPreferences();
                }

                return true;
            }


            // Every other click here comes from exp_pref_custom_qsb_allapp: it expands if it is an
            // ExpandablePreference and puts the search bar preview in the preview container. An
            // unknown key falls back to the grid preview.
            if (getPreferenceScreen().findPreference(preference.getKey()) instanceof ExpandablePreference) {
                ExpandablePreference exPref = ((ExpandablePreference) getPreferenceScreen().findPreference(preference.getKey()));
                exPref.show();
            }
            Fragment mFragment = null;
            switch (preference.getKey()) {
                case "exp_pref_custom_grid_size":
                    mFragment = new AppDrawerGridPreviewFragment();
                    break;
                case "exp_pref_custom_allapp":
                    mFragment = new AppDrawerAllAppsPreviewFragment();
                    break;
                case "exp_pref_custom_qsb_allapp":
                    mFragment = new AppDrawerSearchBarPreviewFragment();
                    break;
                default:
                    mFragment = new AppDrawerGridPreviewFragment();
                    break;
            }
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_app_drawer_preview, mFragment)
                    .commit();
            return true;
        }
    }
}
