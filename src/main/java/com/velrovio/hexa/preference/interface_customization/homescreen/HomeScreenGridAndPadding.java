/*
 * Hosts the home screen grid and padding settings beside a live preview. The activity places
 * HomeScreenSettingsWithPreviewFragment in its content and HomescreenSettingsFragment in
 * R.id.container_home_preferences, and preference-started fragments open as dialogs or replace
 * that preferences container. The settings fragment treats the default-grid and custom-grid
 * checkboxes like a pair of radio buttons and shows the column and row lists only in custom mode.
 * Clicking an expandable section swaps the fragment in R.id.container_home_preview for the
 * matching preview. All preferences bind to the "com.android.launcher3.prefs" file.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen;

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
import com.google.android.apps.nexuslauncher.smartspace.SmartspaceController;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenAtAGlancePreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenMainPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenWidgetsPreviewFragment;

public class HomeScreenGridAndPadding extends SettingsActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback{

    public static final String SMARTSPACE_PREF = "pref_smartspace";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation, because after recreation the fragment manager restores both
        // fragments. Commits run in the order they are queued, so the outer preview fragment is
        // placed before the settings fragment goes into R.id.container_home_preferences.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, new HomeScreenSettingsWithPreviewFragment())
                    .commit();

            getFragmentManager().beginTransaction()
                    .replace(R.id.container_home_preferences, new HomescreenSettingsFragment())
                    .commit();
        }
    }


    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        final Bundle args = pref.getExtras();
        final Fragment instantiate = Fragment.instantiate(
                this,
                pref.getFragment(),
                args);

        if(instantiate instanceof DialogFragment){
            ((DialogFragment)instantiate)
                    .show(getFragmentManager(), pref.getKey());
        }else{
            // Sub-screens replace only the preferences container, so the preview stays visible
            // while a sub-screen is on the back stack under the preference key.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_home_preferences, instantiate)
                    .addToBackStack(pref.getKey())
                    .commit();
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class HomescreenSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener{

        private ActionBar actionBar;
        private Context mContext;

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()){

            }
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");

            addPreferencesFromResource(R.xml.preferences_home_screen_grid_and_padding);

            mContext = getActivity();

            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Of the two date format entries, Nougat and later keep "pref_DateFormats" and older
            // releases keep "pref_DateFormatsOld". The other entry is removed if the XML contains
            // it.
            if (Utilities.ATLEAST_NOUGAT) {
                Preference datePrefOld = findPreference("pref_DateFormatsOld");
                if (datePrefOld != null) {
                    getPreferenceScreen().removePreference(datePrefOld);
                }
            } else {
                Preference datePref = findPreference("pref_DateFormats");
                if (datePref != null) {
                    getPreferenceScreen().removePreference(datePref);
                }
            }

            // Both list preferences are captured while they are still on the screen.
            // updateCheckBoxState and the custom-size handler add these same instances back after
            // removal, when findPreference would return null.
            final ListPreference preferenceCol = (ListPreference) findPreference("pref_home_num_columns");
            final ListPreference preferenceRow = (ListPreference) findPreference("pref_home_num_rows");

            updateCheckBoxState(preferenceCol, preferenceRow);
            // Only these two expandable sections get this fragment as their click listener. Their
            // clicks go through onPreferenceClick, which swaps the preview.
            findPreference("exp_pref_homescreen_grid").setOnPreferenceClickListener(this);
            findPreference("exp_pref_homescreen_main").setOnPreferenceClickListener(this);

            // The framework toggles the checkbox before calling this listener, so forcing it back
            // to true means a tap on a checked box leaves it checked. Example: with default
            // checked, a tap toggles it to false. The listener then sets it to true again, clears
            // custom, and removes the column and row lists if they are still present. Returning
            // true ends the click handling here.
            findPreference("pref_change_grid_size_default")
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ((CheckBoxPreference)getPreferenceScreen().
                                    findPreference("pref_change_grid_size_default")).setChecked(true);

                            ((CheckBoxPreference)getPreferenceScreen().
                                    findPreference("pref_change_grid_size")).setChecked(false);

                            // The null checks let repeated taps pass once the lists are already
                            // gone.
                            if (findPreference("pref_home_num_columns") != null) {
                                getPreferenceScreen().
                                        removePreference(findPreference("pref_home_num_columns"));
                            }

                            if (findPreference("pref_home_num_rows") != null) {
                                getPreferenceScreen().
                                        removePreference(findPreference("pref_home_num_rows"));
                            }

                            return true;
                        }
                    });

            // Mirrors the default handler: it selects custom size, clears default, and puts the
            // saved column and row lists back on the screen.
            findPreference("pref_change_grid_size")
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            ((CheckBoxPreference) getPreferenceScreen().
                                    findPreference("pref_change_grid_size")).setChecked(true);

                            ((CheckBoxPreference) getPreferenceScreen().
                                    findPreference("pref_change_grid_size_default")).setChecked(false);

                            getPreferenceScreen().addPreference(preferenceCol);
                            getPreferenceScreen().addPreference(preferenceRow);

                            return true;
                        }
                    });
        }

        /**
         * Brings the screen in line with the stored values at creation. The two checks run in
         * order, so if both isChangeGrid and the stored default flag are true, the second block
         * wins: default ends up checked and the lists are removed. If neither holds, the
         * checkboxes keep the state the XML and stored values gave them.
         */
        private void updateCheckBoxState(ListPreference preferenceCol, ListPreference preferenceRow) {
            if(Utilities.isChangeGrid(mContext)){
                ((CheckBoxPreference)getPreferenceScreen()
                        .findPreference("pref_change_grid_size")).setChecked(true);
                ((CheckBoxPreference)getPreferenceScreen()
                        .findPreference("pref_change_grid_size_default")).setChecked(false);

                getPreferenceScreen().addPreference(preferenceCol);
                getPreferenceScreen().addPreference(preferenceRow);
            }
            // Change Grid Size, default
            if(Utilities.getPrefs(mContext)
                    .getBoolean("pref_change_grid_size_default", false)){

                ((CheckBoxPreference)getPreferenceScreen()
                        .findPreference("pref_change_grid_size_default")).setChecked(true);
                ((CheckBoxPreference)getPreferenceScreen()
                        .findPreference("pref_change_grid_size")).setChecked(false);

                getPreferenceScreen().removePreference(findPreference("pref_home_num_columns"));
                getPreferenceScreen().removePreference(findPreference("pref_home_num_rows"));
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

        /**
         * Every click runs onPreferenceClicked first, so even the "pref_smartspace" key gets the
         * main preview before its controller call. Only that key consumes the click by returning
         * true.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {

            onPreferenceClicked(preference);

            if("pref_smartspace".equals(preference.getKey())){
                SmartspaceController.get(mContext).cZ();
                return true;
            }


            return false;
        }

        /**
         * Expands the clicked section when it is an ExpandablePreference, then maps its key to a
         * preview. The grid, widget and at-a-glance keys get their own previews and the scrolling
         * key gets none. Any other key, such as "exp_pref_homescreen_main", falls back to the main
         * preview.
         */
        private void onPreferenceClicked(Preference p) {
            if(getPreferenceScreen()
                    .findPreference(p.getKey()) instanceof ExpandablePreference){

                ((ExpandablePreference) getPreferenceScreen()
                        .findPreference(p.getKey())).show();
            }

            Fragment fragment;
            switch (p.getKey()){
                case "exp_pref_homescreen_grid":

                    fragment = new HomeScreenGridPreviewFragment();

                    break;
                case "exp_pref_homescreen_widget":
                    fragment = new HomeScreenWidgetsPreviewFragment();

                    break;
                case "exp_pref_homescreen_at_a_glance":
                    fragment = new HomeScreenAtAGlancePreviewFragment();
                    break;
                case "exp_pref_homescreen_scrolling":
                    fragment = null;
                    break;
                default:
                    fragment = new HomeScreenMainPreviewFragment();

                    break;
            }

            // When the key has no preview, an existing preview is removed, but only if one is
            // there. Otherwise the new preview replaces whatever the container holds.
            if(fragment==null){
                if(getFragmentManager().findFragmentById(R.id.container_home_preview)!=null){
                    getFragmentManager().beginTransaction()
                            .remove(getFragmentManager().findFragmentById(R.id.container_home_preview))
                            .commit();
                }
            }else{
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_home_preview, fragment)
                        .commit();
            }
        }


    }

}
