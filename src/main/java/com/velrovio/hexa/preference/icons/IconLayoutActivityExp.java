/*
 * Splits the icon settings into a preview area and a list of expandable sections. The activity
 * puts IconPreviewFragment in the content view and IconLayoutSettingsFragment in
 * container_icon_preferences, and nested preference fragments later replace the list in that same
 * container. Clicking a section collapses every section listed in expPrefStrings, opens the
 * clicked one and swaps the matching preview fragment into container_icon_preview. The fragment
 * uses the same preference file and XML resource as IconLayoutActivity's settings fragment.
 */
package com.velrovio.hexa.preference.icons;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;

import com.android.launcher3.ExpandablePreference;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.icons.fragments.IconsAppDrawerPreview;
import com.velrovio.hexa.preference.icons.fragments.IconsHomescreenPreview;
import com.velrovio.hexa.preference.icons.fragments.IconsInFoldersPreview;
import com.velrovio.hexa.preference.icons.fragments.IconsNotificationPreview;
import com.velrovio.hexa.preference.icons.fragments.IconsQuickSettingsPreview;

public class IconLayoutActivityExp extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /**
     * Keys of the expandable sections, shared by initExpPreferences, collapseExpPreferences and
     * the switch in onPreferenceClick. A key added here also needs a case there to get a preview.
     */
    public static final String[] expPrefStrings = {"exp_pref_quick_icons_settings", "exp_pref_icons_homescreen",
            "exp_pref_folders", "exp_pref_icons_app_drawer", "exp_pref_icons_notification"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on a first start, because after recreation the FragmentManager restores both
        // fragments itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new IconPreviewFragment())
                    .commit();
            // This second transaction needs a view with id container_icon_preferences in the
            // hierarchy when it executes, or the FragmentManager throws.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_icon_preferences, new IconLayoutSettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        final Fragment f = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(getFragmentManager(), pref.getKey());
        } else {
            // Unlike IconLayoutActivity, nested screens replace only the list container and leave
            // the preview in place. The back stack entry under the preference key lets Back
            // restore the list.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_icon_preferences, f)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        return true;
    }

    public static class IconLayoutSettingsFragment extends CustomPrefFragmentWithoutDivider implements
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

        private ActionBar actionBar;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName(
                    "com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_quick_settings_icon);
            // Without premium, three rows take the pro layouts and three are disabled. The
            // two-line row keeps its enabled state here.
            if (!KummyActivity.getIsPremium(getActivity())) {
                findPreference("pref_desktop_show_labels_all").setLayoutResource(R.layout.preference_material_settings_pro);
                findPreference("pref_workspace_label_font_all").setLayoutResource(R.layout.preference_material_settings_pro);
                findPreference("pref_home_label_two_lines_all").setLayoutResource(R.layout.preference_material_settings_without_icon_pro);
                findPreference("pref_desktop_show_labels_all").setEnabled(false);
                findPreference("pref_workspace_label_font_all").setEnabled(false);
                findPreference("pref_text_size_home_all").setEnabled(false);
            }
            // Registers this fragment as click listener on each section, then closes them all so
            // the page opens with every section collapsed.
            initExpPreferences();
            collapseExpPreferences();
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Every listed section closes first, then the clicked one opens, so after a click only
            // that section is open. Clicking the section that is already open closes it and
            // reopens it, which leaves it open.
            collapseExpPreferences();
            if (getPreferenceScreen().findPreference(preference.getKey()) instanceof ExpandablePreference) {
                ((ExpandablePreference) getPreferenceScreen().findPreference(preference.getKey()))
                        .show();
            }
            String previewPref = preference.getKey();
            Fragment fragment = null;
            // Each section key maps to its own preview fragment. For example, a click on
            // exp_pref_folders puts an IconsInFoldersPreview in the preview container.
            switch (previewPref) {
                case "exp_pref_quick_icons_settings": //Settings
                    fragment = new IconsQuickSettingsPreview();
                    break;
                case "exp_pref_icons_homescreen": //Homescreen
                    fragment = new IconsHomescreenPreview();
                    break;
                case "exp_pref_folders": //Folder
                    fragment = new IconsInFoldersPreview();
                    break;
                case "exp_pref_icons_app_drawer": //Appdrawer
                    fragment = new IconsAppDrawerPreview();
                    break;
                case "exp_pref_icons_notification": //Notification
                    fragment = new IconsNotificationPreview();
                    break;
            }
            // A key with no case leaves fragment null. Any preview already shown is then removed,
            // so the area does not keep showing another section's preview.
            if (fragment == null) {
                if (getFragmentManager().findFragmentById(R.id.container_icon_preview) != null) {
                    getFragmentManager().beginTransaction()
                            .remove(getFragmentManager().findFragmentById(R.id.container_icon_preview)).commit();
                }
            } else {
                getFragmentManager().beginTransaction()
                        .replace(R.id.container_icon_preview, fragment).commit();
            }

            return true;
        }

        /**
         * Keys that are not on the screen, or are not expandable, are skipped, so the list may
         * name sections the XML lacks.
         */
        private void collapseExpPreferences() {
            for (String expPref : expPrefStrings) {
                if (getPreferenceScreen().findPreference(expPref) instanceof ExpandablePreference) {
                    ((ExpandablePreference) getPreferenceScreen().findPreference(expPref))
                            .hide();
                }
            }
        }

        /**
         * Only sections registered here send clicks to onPreferenceClick, and other rows keep
         * their default click handling.
         */
        private void initExpPreferences() {
            for (String expPref : expPrefStrings) {
                if (getPreferenceScreen().findPreference(expPref) instanceof ExpandablePreference) {
                    ((ExpandablePreference) getPreferenceScreen().findPreference(expPref))
                            .setOnPreferenceClickListener(this);
                }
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
            switch (key) {
                default:
                    return false;
            }
        }

        /**
         * Copies each "_all" value to its home screen, app drawer and folder keys through
         * getContext(). It uses the same defaults as IconLayoutActivity's apply(): size 1, labels
         * shown, font "sans-serif" and single-line labels. Unlike that version, the home icon size
         * is written with setFloatValue to pref_icon_size_home.
         */
        private void apply() {
            // For example, a stored 0.8 under pref_icon_size_home_all becomes 0.8 for
            // pref_icon_size_home, pref_icon_size_drawer and pref_icon_size_folder.
            float iconSize = Utilities.getPrefs(getContext()).getFloat("pref_icon_size_home_all", 1f);
            Utilities.setFloatValue(
                    getContext(), "pref_icon_size_home",
                    iconSize);
            Utilities.setFloatValue(
                    getContext(), "pref_icon_size_drawer",
                    iconSize);
            Utilities.setFloatValue(
                    getContext(), "pref_icon_size_folder",
                    iconSize);
            boolean showLabels = Utilities.getPrefs(getContext()).getBoolean("pref_desktop_show_labels_all", true);
            Utilities.setBooleanValue(getContext(), "pref_desktop_show_labels", showLabels);
            Utilities.setBooleanValue(getContext(), "pref_drawer_show_labels", showLabels);
            Utilities.setBooleanValue(getContext(), "pref_folder_show_labels", showLabels);

            String font = Utilities.getPrefs(getContext()).getString("pref_workspace_label_font_all", "sans-serif");
            Utilities.setStringValue(getContext(), "pref_workspace_label_font", font);
            Utilities.setStringValue(getContext(), "pref_drawer_label_font", font);
            Utilities.setStringValue(getContext(), "pref_folder_label_font", font);

            float textSize = Utilities.getPrefs(getContext()).getFloat("pref_text_size_home_all", 1f);
            Utilities.setFloatValue(
                    getContext(), "pref_text_size_home",
                    textSize);
            Utilities.setFloatValue(
                    getContext(), "pref_text_size_drawer",
                    textSize);
            Utilities.setFloatValue(
                    getContext(), "pref_text_size_folder",
                    textSize);

            boolean isTwoLine = Utilities.getPrefs(getContext()).getBoolean("pref_home_label_two_lines_all", false);
            Utilities.setBooleanValue(getContext(), "pref_home_label_two_lines", isTwoLine);
            Utilities.setBooleanValue(getContext(), "pref_folder_label_two_lines", isTwoLine);
            Utilities.setBooleanValue(getContext(), "pref_drawer_label_two_lines", isTwoLine);
        }
    }

}
