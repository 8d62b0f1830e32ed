/*
 * Builds the app drawer settings screen, which pairs a settings list with a live preview. On first
 * creation onCreate places AppDrawerSettingsWithPreviewFragment in the content area and
 * AppDrawerVisibilitySettingsFragment in the preferences container. Clicking a preview-linked
 * preference swaps the matching preview fragment into R.id.container_app_drawer_preview. Turning
 * off pref_show_predictions is rejected at first and goes through SuggestionConfirmationFragment,
 * which unchecks the preference only on confirmation. Fragment-backed preferences open through
 * onPreferenceStartFragment, and the action bar's home button acts as back.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.MenuItem;

import com.android.launcher3.ExpandablePreference;
import com.android.launcher3.SettingsActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerAllAppsPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerSearchBarPreviewFragment;

public class AppDrawerVisibilityAndDisplay extends SettingsActivity implements
        PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start: after recreation the FragmentManager restores the fragments
        // it already held, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            fragTransaction.replace(android.R.id.content, new AppDrawerSettingsWithPreviewFragment());
            fragTransaction.commit();

            // Committed after the first transaction, so it runs after the content fragment is
            // placed; the container id is looked up when the transaction executes, not at this
            // call.
            getFragmentManager().beginTransaction().replace(R.id.container_app_drawer_preferences,
                    new AppDrawerVisibilitySettingsFragment()).commit();
        }
    }

    /**
     * Confirmation dialog for turning suggestions off, shown by onPreferenceChange with the
     * settings fragment as its target. Cancel has no listener, so dismissing leaves the preference
     * checked, because the change was already rejected.
     */
    public static class SuggestionConfirmationFragment extends
            DialogFragment implements DialogInterface.OnClickListener {

        /**
         * Registered only on the positive button, so `which` needs no check.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If no target was set, or it is not a PreferenceFragment, the click does nothing.
            // setChecked stores the value without calling the change listener, so the dialog does
            // not open again.
            if (getTargetFragment() instanceof PreferenceFragment) {
                PreferenceFragment fragment = (PreferenceFragment) getTargetFragment();
                Preference pref = fragment
                        .findPreference("pref_show_predictions");
                if (pref instanceof TwoStatePreference) {
                    ((TwoStatePreference) pref).setChecked(false);
                }
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.title_disable_suggestions_prompt)
                    .setMessage(R.string.msg_disable_suggestions_prompt)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.label_turn_off_suggestions,
                            this).create();
        }
    }

    /**
     * Preference list for drawer visibility and display, bound to the
     * "com.android.launcher3.prefs" file. It loads the preview fragments and gates disabling of
     * suggestions.
     */
    public static class AppDrawerVisibilitySettingsFragment extends CustomPrefFragmentWithoutDivider
            implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private static final String TAG = AppDrawerVisibilitySettingsFragment.class.getSimpleName();
    private Context mContext;
    private ActionBar actionBar;

    public AppDrawerVisibilitySettingsFragment() {

    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /* Use main preference resource */
        getPreferenceManager().setSharedPreferencesName(
                "com.android.launcher3.prefs");

        // Loaded after the file name is set, so these preferences read and write that file.
        addPreferencesFromResource(R.xml.preferences_drawer_visibility_and_display);
        mContext = getActivity();

        actionBar = getActivity().getActionBar();
        // The activity's onOptionsItemSelected turns the home arrow into a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // This is the only preference given this fragment as its click listener, so it is the only
        // way onPreferenceClick is reached from here.
        findPreference("exp_pref_custom_allapp").setOnPreferenceClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The change listener is attached in onResume and detached in onPause, so the confirmation
        // can only start while the fragment is in the foreground.
        Preference suggestions = findPreference("pref_show_predictions");
        if (suggestions != null) {
            suggestions.setOnPreferenceChangeListener(this);
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Remove preference listeners
        Preference suggestions = findPreference("pref_show_predictions");
        if (suggestions != null) {
            suggestions.setOnPreferenceChangeListener(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Expandable entries get show() called on them before the preview swap.
        if (getPreferenceScreen().findPreference(preference.getKey()) instanceof ExpandablePreference) {
            ExpandablePreference prefExpcategory = (ExpandablePreference) getPreferenceScreen()
                    .findPreference(preference.getKey());
            prefExpcategory.show();
        }

        Fragment fragment;
        // Maps the clicked key to its preview. For example, exp_pref_custom_allapp gives
        // AppDrawerAllAppsPreviewFragment, and any unlisted key falls back to the grid preview.
        switch (preference.getKey()) {
            case "exp_pref_custom_grid_size":
                fragment = new AppDrawerGridPreviewFragment();
                break;
            case "exp_pref_custom_allapp":
                fragment = new AppDrawerAllAppsPreviewFragment();
                break;
            case "exp_pref_custom_qsb_allapp":
                fragment = new AppDrawerSearchBarPreviewFragment();
                break;
            default:
                fragment = new AppDrawerGridPreviewFragment();
                break;
        }

        // Not added to the back stack, so back never returns to an earlier preview. The replaced
        // preview is destroyed, and its onDestroy unregisters its preference listener.
        getFragmentManager().beginTransaction().replace(R.id.container_app_drawer_preview, fragment).commit();

        return true;
    }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // Returning true lets the preference store the new value, and false rejects it.
            // Turning suggestions on is stored at once. Turning them off returns false, so the box
            // stays checked until the dialog's confirm button unchecks it. Other keys return
            // false, but only pref_show_predictions is given this listener.
            switch (preference.getKey()) {
                case "pref_show_predictions":
                    boolean value = (Boolean) newValue;
                    if (value) {
                        return true;
                    }
                    else {
                        // Ask for confirmation before turning suggestions off
                        SuggestionConfirmationFragment suggestionConfirmationFragment = new SuggestionConfirmationFragment();
                        // The target is how the dialog's onClick finds pref_show_predictions, and
                        // the key doubles as the dialog tag.
                        suggestionConfirmationFragment.setTargetFragment(this, 0);
                        suggestionConfirmationFragment.show(getFragmentManager(), preference.getKey());
                        return false;
                    }
            }
            return false;
        }
    }

    /**
     * Creates the fragment class named by the preference, passing its extras. Dialog fragments are
     * shown as dialogs. Anything else replaces the content and is pushed on a back stack entry
     * named by the key, so back returns here.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference pref) {
        // Construct the new fragment
        final Fragment fragment = Fragment.instantiate(
                this, pref.getFragment(), pref.getExtras());
        if (fragment instanceof DialogFragment) {
            // Show dialog fragments as dialogs
            DialogFragment dialogFragment = (DialogFragment) fragment;
            dialogFragment.show(getFragmentManager(), pref.getKey());
        } else {
            // Replace the existing Fragment with the new Fragment
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like back, and other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
