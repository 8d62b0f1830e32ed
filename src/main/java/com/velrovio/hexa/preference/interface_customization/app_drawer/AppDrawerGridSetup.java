/*
 * Hosts the app drawer grid-size settings beside a live preview. The activity first puts a layout
 * fragment into the content view, then puts the grid settings fragment into that layout's
 * preferences container. The settings fragment later swaps preview fragments into the layout's
 * preview container. Two checkboxes act as a radio pair: the default-size choice removes the
 * column and row lists, and the custom choice puts them back. The activity also opens fragments
 * that preferences ask for, as dialogs or as back-stack screens, and treats the up button as back.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.android.launcher3.ExpandablePreference;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerAllAppsPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerSearchBarPreviewFragment;

public class AppDrawerGridSetup extends SettingsActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores both fragments itself, so adding them again
        // here would stack duplicates.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new AppDrawerSettingsWithPreviewFragment())
                    .commit();

            // Must follow the first transaction: commits run in the order they were submitted, so
            // the layout holding container_app_drawer_preferences exists when this replace
            // executes.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_app_drawer_preferences, new AppDrawerGridSettingsFragment())
                    .commit();
        }

    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Builds the fragment class named by the preference's fragment attribute and passes the
        // preference's extras as its arguments.
        Fragment mFragment = Fragment.instantiate(this, preference.getFragment(), preference.getExtras());
        // A dialog fragment is shown over the screen, tagged with the preference key. Any other
        // fragment replaces the whole content, preview included, and is pushed on the back stack
        // under that key so back returns here.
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
            // The up arrow that the settings fragment enables is routed through onBackPressed, so
            // it behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Preference list for the grid screen; it keeps the column and row lists attached only while
     * the custom-size checkbox is the chosen one.
     */
    public static class AppDrawerGridSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

        private static final String TAG = AppDrawerGridSettingsFragment.class.getSimpleName();
        private ActionBar actionBar;
        private Context mContext;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must come before the XML is inflated so the inflated preferences read and persist
            // their values in this shared-preferences file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_drawer_grid_setup);

            // Assigned before updateCheckBoxState runs, because that method reads stored flags
            // through this context.
            mContext = getActivity();
            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Kept as final locals because the custom-size listener re-adds these same objects;
            // once removed, they can no longer be found by key.
            final ListPreference preferenceCol = (ListPreference) findPreference("pref_drawer_num_columns");
            final ListPreference preferenceRow = (ListPreference) findPreference("pref_drawer_num_rows");
            updateCheckBoxState(preferenceCol, preferenceRow);
            findPreference("exp_pref_custom_grid_size").setOnPreferenceClickListener(this);

            // By the time this listener runs the checkbox has already toggled itself, so forcing
            // it checked stops a second click from clearing the choice. The other box is then
            // unchecked.
            Preference checkBoxDefProf = findPreference("pref_change_grid_size_in_drawer_default");
            checkBoxDefProf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer_default")).setChecked(true);
                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer")).setChecked(false);
                    // The lists may already be gone after an earlier click or updateCheckBoxState;
                    // findPreference then returns null and the removal is skipped.
                    if (findPreference("pref_drawer_num_columns") != null) {
                        getPreferenceScreen().removePreference(findPreference("pref_drawer_num_columns"));
                    }
                    if (findPreference("pref_drawer_num_rows") != null) {
                        getPreferenceScreen().removePreference(findPreference("pref_drawer_num_rows"));
                    }
                    return true;
                }
            });

            Preference checkBoxClickableProf = findPreference("pref_change_grid_size_in_drawer");
            checkBoxClickableProf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer")).setChecked(true);
                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer_default")).setChecked(false);
                    // Re-adds the objects captured in onCreate, since findPreference cannot reach
                    // them after removal.
                    getPreferenceScreen().addPreference(preferenceCol);
                    getPreferenceScreen().addPreference(preferenceRow);
                    return true;
                }
            });

        }

        /**
         * Brings the checkboxes and list visibility in line with the stored flags. Say both flags
         * are stored true: the first block checks the custom box and unchecks the default one. If
         * that uncheck lands in the same store, the second read yields false and the lists stay.
         * With both false, neither block runs and the screen keeps its XML state.
         */
        private void updateCheckBoxState(ListPreference preferenceCol, ListPreference preferenceRow){
            boolean enableSizeClickableProfile = Utilities.getPrefs(mContext).getBoolean("pref_change_grid_size_in_drawer", false);

            if (enableSizeClickableProfile) {
                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer")).setChecked(true);
                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer_default")).setChecked(false);
                    getPreferenceScreen().addPreference(preferenceCol);
                    getPreferenceScreen().addPreference(preferenceRow);
            }

            // Read after the block above, which may have persisted new checkbox states
            boolean enableSizeDefaultProfile = Utilities.getPrefs(mContext).getBoolean("pref_change_grid_size_in_drawer_default", false);

            if (enableSizeDefaultProfile) {
                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer_default")).setChecked(true);
                    ((CheckBoxPreference) getPreferenceScreen().findPreference("pref_change_grid_size_in_drawer")).setChecked(false);
                    getPreferenceScreen().removePreference(findPreference("pref_drawer_num_columns"));
                    getPreferenceScreen().removePreference(findPreference("pref_drawer_num_rows"));
            }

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
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();

            switch (key){

            }
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (getPreferenceScreen().findPreference(preference.getKey()) instanceof ExpandablePreference) {
                ExpandablePreference exPref = ((ExpandablePreference) getPreferenceScreen().findPreference(preference.getKey()));
                exPref.show();
            }
            Fragment mFragment = null;
            // Picks the preview by clicked key, and unknown keys fall back to the grid preview.
            // Here only exp_pref_custom_grid_size uses this listener, so the grid preview loads.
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
            // The settings fragment shares the activity's fragment manager, which lets it target
            // the preview container in the surrounding layout.
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container_app_drawer_preview, mFragment)
                    .commit();
            return true;
        }
    }
}
