/*
 * Shows home screen settings beside a live preview. The activity first puts a two-pane layout
 * fragment into the window, then loads the preference list into that layout's preferences
 * container. Clicking one of the expandable section headers hides every section, calls show() on
 * the clicked one, and swaps the matching preview fragment into the preview container; for the
 * scrolling section it clears that container instead. Sub-screens opened from the list replace
 * only the preferences pane and are pushed on the back stack, and the Up arrow goes through the
 * same back handling.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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

public class HomeScreenLayoutActivity extends SettingsActivity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {
    /**
     * Key of the entry whose click is answered with a SmartspaceController call and reported as
     * handled, after the preview has been updated.
     */
    public static final String SMARTSPACE_PREF = "pref_smartspace";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start; after recreation the fragment manager restores both
        // fragments itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeScreenSettingsWithPreviewFragment())
                    .commit();
            // Must follow the first transaction, because its target container_home_preferences is
            // expected to come from the layout that the first fragment inflates.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_home_preferences, new HomescreenSettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Builds the screen named by the preference's fragment attribute and passes the
        // preference's extras as its arguments.
        final Fragment f = Fragment.instantiate(
                this, pref.getFragment(), pref.getExtras());
        // A dialog fragment floats over the current screen, tagged with the preference key,
        // instead of taking over the pane.
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(getFragmentManager(), pref.getKey());
        } else {
            // Replaces only the preferences pane and leaves the preview pane in place; the back
            // stack entry named by the key lets Back return to the list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_home_preferences, f)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        // True tells the preference framework the start was handled here, so it does not open the
        // fragment itself.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back, so it first pops any sub-screen pushed by
        // onPreferenceStartFragment before leaving the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keys of the expandable sections, walked in this order; initExpPreferences and
     * collapseExpPreferences both skip any key whose preference is missing or is not an
     * ExpandablePreference.
     */
    public static final String[] expPrefStrings ={"exp_pref_homescreen_main","exp_pref_homescreen_grid",
            "exp_pref_homescreen_widget","exp_pref_homescreen_at_a_glance","exp_pref_homescreen_scrolling"};

    /**
     * Preference list shown in the preferences pane; it drives the preview pane through the
     * fragment manager it shares with the activity.
     */
    public static class HomescreenSettingsFragment extends CustomPrefFragmentWithoutDivider  implements
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private Context mContext;
        private ActionBar actionBar;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Points the list at the named shared preferences file so the entries read and write
            // that store; it has to run before addPreferencesFromResource loads their values.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_home);

            mContext = getActivity();
            actionBar = getActivity().getActionBar();
            // Shows the Up arrow that onOptionsItemSelected turns into Back.
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Keeps one of the two date-format entries: Nougat and later drop pref_DateFormatsOld,
            // and older releases drop pref_DateFormats.
            if (Utilities.ATLEAST_NOUGAT)
                getPreferenceScreen().removePreference(findPreference("pref_DateFormatsOld"));
            else
                getPreferenceScreen().removePreference(findPreference("pref_DateFormats"));

            // Listeners are attached first and every section is then hidden, so the screen opens
            // with all sections closed and a click on any of them reaches onPreferenceClick.
            initExpPreferences();
            collapseExpPreferences();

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
            final String key = preference.getKey();
            switch (key) {

            }

            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The preview update runs for every click this listener receives, before the key check
            // below.
            onPreferenceClicked(preference);

            final String key = preference.getKey();
            switch (key) {
                case SMARTSPACE_PREF:
                    SmartspaceController.get(mContext).cZ();
                    // True marks the click as handled; any other key returns false, so the
                    // preference's default handling still runs.
                    return true;
            }
            return false;
        }

        private void onPreferenceClicked(Preference preference) {

            // Hides every listed section before show() is called on the clicked one, so at most
            // the clicked section is left expanded.
            collapseExpPreferences();

            if (getPreferenceScreen().findPreference(preference.getKey()) instanceof ExpandablePreference)
                ((ExpandablePreference) getPreferenceScreen().findPreference(preference.getKey())).show();

            Fragment mFragment = null;
            // Example: exp_pref_homescreen_grid yields HomeScreenGridPreviewFragment,
            // exp_pref_homescreen_scrolling yields null, and any unlisted key falls back to the
            // main preview.
            switch (preference.getKey()){
                case "exp_pref_homescreen_main":        mFragment= new HomeScreenMainPreviewFragment();
                    break;
                case "exp_pref_homescreen_grid":        mFragment= new HomeScreenGridPreviewFragment();
                    break;
                case "exp_pref_homescreen_widget":      mFragment= new HomeScreenWidgetsPreviewFragment();
                    break;
                case "exp_pref_homescreen_at_a_glance": mFragment= new HomeScreenAtAGlancePreviewFragment();
                    break;
                case "exp_pref_homescreen_scrolling":   mFragment=null;
                    break;
                default:                                mFragment= new HomeScreenMainPreviewFragment();
                    break;
            }

            // Null means no preview, so any current preview is removed and the container is left
            // empty; the lookup keeps an empty container from being passed to remove.
            if(mFragment==null){
                if(getFragmentManager().findFragmentById(R.id.container_home_preview)!=null)
                    getFragmentManager().beginTransaction()
                            .remove(getFragmentManager().findFragmentById(R.id.container_home_preview))
                            .commit();
            }else
                getFragmentManager().beginTransaction()
                    .replace(R.id.container_home_preview, mFragment)
                    .commit();

        }

        private void collapseExpPreferences(){
            for(String prefString : expPrefStrings){
                if (getPreferenceScreen().findPreference(prefString) instanceof ExpandablePreference)
                    ((ExpandablePreference) getPreferenceScreen().findPreference(prefString)).hide();
            }
        }

        /**
         * Registers this fragment as the click listener of each listed expandable section; other
         * entries keep their default click handling.
         */
        private void initExpPreferences(){
            for(String prefString : expPrefStrings){
                if (getPreferenceScreen().findPreference(prefString) instanceof ExpandablePreference)
                    ((ExpandablePreference) getPreferenceScreen().findPreference(prefString))
                            .setOnPreferenceClickListener(this);
            }
        }


    }

}
