/*
 * Hosts the home screen icon settings beside a live preview, built the same way as the grid
 * screen. An outer preview fragment fills the content, the settings fragment sits in
 * R.id.container_home_preferences, and expandable sections swap the fragment in
 * R.id.container_home_preview. The settings fragment also links five label-styling preferences to
 * the "pref_desktop_show_labels" switch. It removes them from the screen while labels are off and
 * adds cached instances back when labels are turned on. The switch's listener exists only between
 * onResume and onPause.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen;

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
import com.android.launcher3.Utilities;
import com.google.android.apps.nexuslauncher.smartspace.SmartspaceController;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenAtAGlancePreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenMainPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenWidgetsPreviewFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenIcons extends SettingsActivity
    implements PreferenceFragment.OnPreferenceStartFragmentCallback{

    public static final String SMARTSPACE_PREF = "pref_smartspace";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when the fragment manager restores both fragments. The outer
        // fragment's transaction is queued first, so it runs before the settings fragment goes
        // into the preferences container.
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

        // A dialog fragment is shown with the preference key as its tag. Other sub-screens replace
        // only the preferences container and go on the back stack under that key, leaving the
        // preview in place.
        if(instantiate instanceof DialogFragment){
            ((DialogFragment)instantiate)
                    .show(getFragmentManager(), pref.getKey());
        }else{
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

        /**
         * Label preferences that are hidden together while desktop labels are switched off.
         * Wherever this array is used, keys missing from the XML are skipped.
         */
        public static final String[] showHideKeys = new String[]{
                "pref_workspace_label_font",
                "pref_text_size_home",
                "pref_home_label_two_lines",
                "pref_change_workspace_label_color",
                "pref_workspace_label_color_picker"
        };
        private ActionBar actionBar;
        private Context mContext;

        /**
         * Holds the instances found at setup so they can be added back after removal, when
         * findPreference can no longer reach them.
         */
        private List<Preference> showHideList = new ArrayList<>();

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

            addPreferencesFromResource(R.xml.preferences_home_screen_icons);

            mContext = getActivity();

            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Keeps exactly one of the two date format entries, chosen by whether the platform is
            // Nougat or later.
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

            // initialize must run before anything is hidden, so that the list captures the label
            // preferences while they are still on the screen.
            initialize();
            findPreference("exp_pref_homescreen_main").setOnPreferenceClickListener(this);
        }

        private void initialize() {
            // Cleared first so a repeated call does not add the same preferences twice.
            showHideList.clear();

            for(String key: showHideKeys){
                Preference p = findPreference(key);
                if(p!=null){
                    showHideList.add(p);
                }
            }

            SwitchPreference labelPref = (SwitchPreference)findPreference("pref_desktop_show_labels");
            // If labels start off, for example from a stored false, the five preferences begin
            // hidden.
            if (labelPref!=null && !labelPref.isChecked()) {
                hideBottomPreferences();
            }
        }

        private void hideBottomPreferences() {
            // Looks each key up again, so preferences that are already removed are skipped rather
            // than removed twice.
            for(String key: showHideKeys){
                Preference p = findPreference(key);
                if(p!=null){
                    getPreferenceScreen().removePreference(p);
                }
            }
        }

        private void showBottomPreferences() {
            for(Preference p: showHideList){
                getPreferenceScreen().addPreference(p);
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            Preference p = findPreference("pref_desktop_show_labels");
            if(p!=null){
                p.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            Preference p = findPreference("pref_desktop_show_labels");
            if(p!=null){
                p.setOnPreferenceClickListener(null);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The switch toggles before this listener runs, so isChecked is the new value. Turning
            // labels on restores the cached preferences, turning them off removes them, and
            // returning true ends the click handling.
            if("pref_desktop_show_labels".equals(preference.getKey())){
                if(((SwitchPreference)preference).isChecked()){
                    showBottomPreferences();
                }else{
                    hideBottomPreferences();
                }

                return true;
            }else{
                // Apart from the switch, only "exp_pref_homescreen_main" is registered with this
                // listener. It reaches the default branch of onPreferenceClicked and shows the
                // main preview.
                onPreferenceClicked(preference);

                if("pref_smartspace".equals(preference.getKey())){
                    SmartspaceController.get(mContext).cZ();
                    return true;
                }
            }

            return false;
        }

        private void onPreferenceClicked(Preference p) {
            if(getPreferenceScreen()
                    .findPreference(p.getKey()) instanceof ExpandablePreference){

                ((ExpandablePreference) getPreferenceScreen()
                        .findPreference(p.getKey())).show();
            }

            Fragment fragment;
            // The grid, widget and at-a-glance keys map to their own previews and the scrolling
            // key maps to none. Every other key falls back to the main preview.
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

            // A null preview removes the current one, but only when one is present. Otherwise the
            // new preview replaces the container's contents.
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
