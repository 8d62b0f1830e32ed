/*
 * Hosts the app drawer settings screen: an outer layout with a preferences pane and a preview
 * pane. The activity installs the outer fragment and the settings fragment on first creation,
 * opens fragments linked from preferences either in place or as dialogs, and maps the Up button to
 * Back. AppDrawerSettingsFragment binds to the "com.android.launcher3.prefs" file and keeps at
 * most one expandable preference from expPrefStrings open. It also swaps the preview fragment to
 * match the open preference and refreshes the hidden-apps summary on each resume. Turning
 * suggestions off goes through SuggestionConfirmationFragment, which unchecks the preference only
 * when the user confirms.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.util.Log;
import android.view.MenuItem;

import com.android.launcher3.ExpandablePreference;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerAllAppsPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerSearchBarPreviewFragment;

import java.util.HashSet;
import java.util.Set;

public class AppDrawer extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Key shared by the settings fragment's change listener and by the confirmation dialog, which
     * looks the preference up again by this key.
     */
    public static final String SHOW_PREDICTIONS_PREF = "pref_show_predictions";
    /**
     * Keys of the expandable preferences. Entries that do not resolve to an ExpandablePreference
     * on the screen are skipped by the instanceof checks that use this array.
     */
    public static final String[] expPrefStrings = {
            "exp_pref_custom_grid_size",
            "exp_pref_custom_allapp",
            "exp_pref_custom_qsb_allapp",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation; after re-creation the fragment manager restores both
        // fragments, and running again would replace them with fresh ones. The second transaction
        // targets a container inside the first fragment's layout, so it is committed after the
        // first.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppDrawerSettingsWithPreviewFragment()).commit();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_app_drawer_preferences, new AppDrawerSettingsFragment()).commit();

        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Builds the fragment class named by the preference, passing its extras. A DialogFragment
        // is shown as a dialog tagged with the preference key. Anything else replaces the whole
        // content view and goes on the back stack under that key, so Back returns to this screen.
        // Returning true tells the caller the start was handled.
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
        // The action bar Up arrow behaves like Back, popping any fragment pushed by
        // onPreferenceStartFragment before leaving the activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public static class AppDrawerSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        private Context mContext;

        private static final String TAG = AppDrawerSettingsFragment.class.getSimpleName();

        private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must be set before addPreferencesFromResource so the inflated preferences read and
            // persist their values in this named file instead of the default one.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_drawer);
            mContext = getActivity();
            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Attaches this fragment as the click listener of each expandable preference, then
            // starts with all of them hidden.
            initExpPreferences();
            collapseExpPreferences();
            // Only this preference gets the change listener, so onPreferenceChange sees just this
            // key.
            findPreference(SHOW_PREDICTIONS_PREF).setOnPreferenceChangeListener(this);

            Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.d(TAG, "onResume()");
            // Runs on every resume, so the summary reflects hidden apps changed on another screen
            // before returning here.
            reloadHiddenAppsSummary();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Hiding every listed preference first and then showing the clicked one leaves a
            // single expandable preference open.
            collapseExpPreferences();

            if (getPreferenceScreen().findPreference(preference.getKey()) instanceof ExpandablePreference) {
                ((ExpandablePreference) getPreferenceScreen().findPreference(preference.getKey())).show();
            }

            Fragment fragment;
            // Picks the preview matching the clicked key, and any other key falls back to the grid
            // preview. The preview container is replaced in place without a back stack entry.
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

        private void collapseExpPreferences(){
            for (String pref : expPrefStrings) {
                if (getPreferenceScreen().findPreference(pref) instanceof ExpandablePreference) {
                    ((ExpandablePreference) getPreferenceScreen().findPreference(pref)).hide();
                }
            }
        }

        private void enableExpPreferences(Boolean bool){
            for (String pref : expPrefStrings) {
                if (getPreferenceScreen().findPreference(pref) instanceof ExpandablePreference) {
                    ((ExpandablePreference) getPreferenceScreen().findPreference(pref)).setEnabled(bool);
                }
            }
        }

        private void initExpPreferences(){
            for (String pref : expPrefStrings) {
                if (getPreferenceScreen().findPreference(pref) instanceof ExpandablePreference) {
                    ((ExpandablePreference) getPreferenceScreen().findPreference(pref)).setOnPreferenceClickListener(this);
                }
            }
        }

        private void reloadHiddenAppsSummary(){
            Preference pref = findPreference("hidden-app");
            // A missing set reads as the empty default. Example: three hidden apps give a summary
            // of "3" directly followed by the hide_app_selected text, with no separator added
            // here.
            Set<String> hiddens = Utilities.getPrefs(mContext).getStringSet("hidden-app-set", new HashSet<String>());
            if (hiddens.isEmpty()) {
                pref.setSummary(R.string.hide_app_sum);
                return;
            }
            pref.setSummary(String.valueOf(hiddens.size()) + getString(R.string.hide_app_selected));
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            switch (preference.getKey()) {
                case SHOW_PREDICTIONS_PREF:
                    // Switching on is accepted at once. Switching off reaches the return false
                    // below, so the new value is not stored yet and the dialog decides.
                    if ((Boolean) o) {
                        return true;
                    } else {
                        SuggestionConfirmationFragment confirmationFragment =
                                new SuggestionConfirmationFragment();
                        // The target fragment lets the dialog find this fragment again to uncheck
                        // the preference.
                        confirmationFragment.setTargetFragment(this, 0);
                        confirmationFragment.show(getFragmentManager(), preference.getKey());
                    }
                    break;
            }
            return false;
        }
    }

    public static class SuggestionConfirmationFragment extends DialogFragment
            implements DialogInterface.OnClickListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_disable_suggestions_prompt)
                    .setMessage(R.string.msg_disable_suggestions_prompt)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.label_turn_off_suggestions, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Fragment preferenceFragment = getTargetFragment();
            // Only the positive button is wired to this handler; cancel has no listener and leaves
            // the preference checked. setChecked persists false directly without passing through
            // onPreferenceChange, so the dialog is not shown again.
            if (preferenceFragment instanceof PreferenceFragment) {
                Preference pref = ((PreferenceFragment) preferenceFragment)
                        .findPreference(SHOW_PREDICTIONS_PREF);
                if (pref instanceof TwoStatePreference) {
                    ((TwoStatePreference) pref).setChecked(false);
                }
            }
        }
    }
}
