/*
 * Hosts the home screen animation settings. The activity puts HomescreenSettingsFragment into its
 * content area, and any preference that names a fragment opens either as a dialog or as a
 * back-stacked replacement of that content. The settings fragment binds to the
 * "com.android.launcher3.prefs" file. It links the reverse wallpaper scrolling option to the
 * wallpaper scroll switch, removing the option from the screen or adding a cached instance back.
 * The switch's click listener is attached in onResume and cleared in onPause, so visibility
 * changes only while the fragment is in the foreground.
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

public class HomeScreenAnimations extends SettingsActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // here again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomescreenSettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        final Bundle args = pref.getExtras();
        // Builds the fragment from the class name in the preference's fragment attribute and
        // passes the preference extras as its arguments.
        final Fragment instantiate = Fragment.instantiate(
                this,
                pref.getFragment(),
                args);

        // A dialog fragment is shown over the list with the preference key as its tag. Any other
        // fragment replaces the content and is pushed on the back stack under that key, so Back
        // returns to this list. Returning true tells the caller the start was handled.
        if(instantiate instanceof DialogFragment){
            ((DialogFragment)instantiate)
                    .show(getFragmentManager(), pref.getKey());
        }else{
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, instantiate)
                    .addToBackStack(pref.getKey())
                    .commit();
        }



        return true;


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow acts like Back: it pops a pushed sub-screen or leaves the
            // activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class HomescreenSettingsFragment extends CustomPrefFragmentWithoutDivider
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        private Preference reverseScrollingPreference;

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            switch (preference.getKey()){

            }
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The switch toggles itself before this listener runs, so isChecked already holds the
            // new state. Unchecked shows the reverse scrolling option and checked removes it.
            // Returning false lets the click go on to its normal handling.
            if("pref_wallpaper_scroll".equals(preference.getKey())){
                if(!((InverseSwitchPreference)preference).isChecked()){
                    showPreference();
                } else {
                    hidePreference();
                }

            }

            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be set before the XML is inflated so the preferences read and write this file
            // rather than the default one.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");

            addPreferencesFromResource(R.xml.preferences_home_screen_animations);

            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            initialize();
        }

        private void initialize() {
            // Kept in a field before any removal, because findPreference no longer finds the
            // preference once it is removed, and showPreference needs this instance to add it
            // back.
            reverseScrollingPreference = findPreference("pref_reverse_wallpaper_scrolling");
            InverseSwitchPreference wallpaperScrollingPref =
                    (InverseSwitchPreference)findPreference("pref_wallpaper_scroll");

            if(wallpaperScrollingPref!=null){
                wallpaperScrollingPref.inverseCheck();
                // If the switch reads checked after inverseCheck, the reverse option starts
                // hidden, matching what onPreferenceClick does for a checked switch.
                if(wallpaperScrollingPref.isChecked()){
                    hidePreference();
                }
            }
        }

        private void hidePreference() {
            Preference reverseScrollingPreference =
                    findPreference("pref_reverse_wallpaper_scrolling");

            // Looked up afresh, so a second hide when the preference is already gone does nothing.
            if(reverseScrollingPreference!=null){
                getPreferenceScreen().removePreference(reverseScrollingPreference);
            }
        }

        private void showPreference(){
            getPreferenceScreen().addPreference(reverseScrollingPreference);

        }


        @Override
        public void onPause() {
            super.onPause();
            Preference wallpaperScrollingPref =
                    findPreference("pref_wallpaper_scroll");
            if(wallpaperScrollingPref!=null){
                wallpaperScrollingPref.setOnPreferenceClickListener(null);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            Preference wallpaperScrollingPref =
                    findPreference("pref_wallpaper_scroll");
            if(wallpaperScrollingPref!=null){
                wallpaperScrollingPref.setOnPreferenceClickListener(this);
            }

        }


        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }

}
