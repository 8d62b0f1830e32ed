/*
 * Shows one settings page whose "_all" values set icon size, label visibility, font, text size and
 * two-line labels for the home screen, app drawer and folders at once. The activity puts
 * IconLayoutSettingsFragment into the content view and swaps in nested preference fragments or
 * dialogs on request. The fragment listens for changes to seven "_all" keys. Each change runs
 * apply(), which copies the values out to the per-area keys, and then redraws the
 * IconPreviewPreference. The font, text size and two-line rows are on the screen only while the
 * show-labels setting is on.
 */
package com.velrovio.hexa.preference.icons;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

/**
 * Icon layout settings screen. It hosts IconLayoutSettingsFragment in the content view and opens
 * nested preference screens over it.
 */
public class IconLayoutActivity extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    private boolean haveChangedSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the FragmentManager restores the fragment it already holds, so adding it
        // only on a first start avoids a second copy stacked in the content view.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new IconLayoutSettingsFragment())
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
        // Builds the fragment class named by the preference and passes the preference's extras as
        // its arguments.
        final Fragment f = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        // Dialog fragments float over the list, tagged with the preference key. Any other fragment
        // replaces the list and is pushed on the back stack under that key, so Back returns to the
        // list. Returning true tells the caller the start is handled.
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(getFragmentManager(), pref.getKey());
        } else {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, f)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in the fragment's onCreate arrives here and acts as Back, which
            // pops a nested screen or closes the activity.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.settings_quick_settings_icon:
                // Opens a dialog with cancel and OK buttons, and the menu item counts as handled
                // either way.
                new AlertDialog.Builder(this).setTitle(R.string.settings_quick_apply_settings_en)
                        .setMessage(R.string.settings_quick_apply_settings_msg_en)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Edits the "_all" settings, which apply() copies out to the home screen, app drawer and folder
     * settings in one go.
     */
    public static class IconLayoutSettingsFragment extends CustomPrefFragmentWithoutDivider implements
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

        private ActionBar actionBar;
        private PreferenceScreen preferenceScreen;
        IconPreviewPreference preview;
        Preference preferenceFont, preferenceFontSize, preferenceTwoLines;

        /**
         * Seven keys trigger a copy-out followed by a preview refresh, and any other key is
         * ignored. The keys apply() writes through setFloatValue, setBooleanValue and
         * setStringValue are not in this list, so those writes do not start another copy-out.
         */
        SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                               String key) {

                        switch (key) {
                            case "pref_icon_size_home_all":
                            case "pref_desktop_show_labels_all":
                            case "pref_workspace_label_font_all":
                            case "pref_text_size_home_all":
                            case "pref_home_label_two_lines_all":
                            case "pref_change_workspace_label_color_all":
                            case "pref_workspace_label_color_picker_all":
                                apply();
                                updatePreview();
                        }
                    }
                };

        public void updatePreview() {

            if (preview != null) {
                // Rebinds the preview icons so they pick up the values apply() just stored.
                preview.resetPreview();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before addPreferencesFromResource so the inflated preferences read and
            // persist their values in this file instead of the default one.
            getPreferenceManager().setSharedPreferencesName(
                    "com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_quick_settings_icon);
            actionBar = getActivity().getActionBar();
            // Shows the up arrow that onOptionsItemSelected turns into Back.
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Stays registered for the fragment's whole life and is removed in onDestroy.
            Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(
                    mSharedPreferenceChangeListener);
            preview = (IconPreviewPreference) findPreference("pref_quick_settings_icons");
            // Without premium, four rows are disabled and three of them get the pro layouts, so
            // users cannot change those values on this screen.
            if (!KummyActivity.getIsPremium(getActivity())) {
                findPreference("pref_desktop_show_labels_all").setLayoutResource(R.layout.preference_material_settings_pro);
                findPreference("pref_workspace_label_font_all").setLayoutResource(R.layout.preference_material_settings_pro);
                findPreference("pref_home_label_two_lines_all").setLayoutResource(R.layout.preference_material_settings_without_icon_pro);
                findPreference("pref_desktop_show_labels_all").setEnabled(false);
                findPreference("pref_workspace_label_font_all").setEnabled(false);
                findPreference("pref_text_size_home_all").setEnabled(false);
                findPreference("pref_home_label_two_lines_all").setEnabled(false);
            }
            // These are captured before the first updatePreferenceState call, which may remove the
            // rows. Once a row is removed, findPreference no longer finds it, so these fields are
            // the only way to add it back.
            preferenceFont = getPreferenceScreen().findPreference("pref_workspace_label_font_all"); //for removing and adding entries
            preferenceFontSize = getPreferenceScreen().findPreference("pref_text_size_home_all"); //for removing and adding entries
            preferenceTwoLines = getPreferenceScreen().findPreference("pref_home_label_two_lines_all"); //for removing and adding entries
            // Sets the rows to match the stored show-labels value before the screen is first
            // drawn.
            updatePreferenceState(getPreferenceScreen());

            // A click listener runs after the preference's own click handling, so
            // updatePreferenceState sees the value as it stands after the click and shows or hides
            // the three label rows to match.
            findPreference("pref_desktop_show_labels_all").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    updatePreferenceState(getPreferenceScreen());
                    return true;
                }
            });

        }

        private void updatePreferenceState(PreferenceScreen scr) {
            // An unset key counts as off here, so the three rows start hidden until labels are
            // switched on.
            boolean showLabels = Utilities.getPrefs(getActivity()).getBoolean("pref_desktop_show_labels_all", false);
            if (showLabels) {
                scr.addPreference(preferenceFont);
                scr.addPreference(preferenceFontSize);
                scr.addPreference(preferenceTwoLines);
            } else {
                scr.removePreference(findPreference("pref_workspace_label_font_all"));
                scr.removePreference(findPreference("pref_text_size_home_all"));
                scr.removePreference(findPreference("pref_home_label_two_lines_all"));
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate. Without it the listener, which holds this
            // fragment, would keep running apply() after the fragment is destroyed.
            Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(
                    mSharedPreferenceChangeListener);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            String key = preference.getKey();
            switch (key) {
                default:
                    return false;
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

        /**
         * Copies each "_all" value to its home screen, app drawer and folder keys. For example,
         * pref_text_size_home_all at 1.2 writes 1.2 to pref_text_size_home, pref_text_size_drawer
         * and pref_text_size_folder. Missing keys fall back to size 1, labels shown, font
         * "sans-serif" and single-line labels.
         */
        public void apply() {
            float iconSize = Utilities.getPrefs(getActivity()).getFloat("pref_icon_size_home_all", 1f);
            // The home icon size goes through setHomeScreenIconSize, while the drawer and folder
            // sizes are plain float writes.
            Utilities.setHomeScreenIconSize(getActivity(),
                    iconSize);
            Utilities.setFloatValue(
                    getActivity(), "pref_icon_size_drawer",
                    iconSize);
            Utilities.setFloatValue(
                    getActivity(), "pref_icon_size_folder",
                    iconSize);
            boolean showLabels = Utilities.getPrefs(getActivity()).getBoolean("pref_desktop_show_labels_all", true);
            Utilities.setBooleanValue(getActivity(), "pref_desktop_show_labels", showLabels);
            Utilities.setBooleanValue(getActivity(), "pref_drawer_show_labels", showLabels);
            Utilities.setBooleanValue(getActivity(), "pref_folder_show_labels", showLabels);

            String font = Utilities.getPrefs(getActivity()).getString("pref_workspace_label_font_all", "sans-serif");
            Utilities.setStringValue(getActivity(), "pref_workspace_label_font", font);
            Utilities.setStringValue(getActivity(), "pref_drawer_label_font", font);
            Utilities.setStringValue(getActivity(), "pref_folder_label_font", font);

            float textSize = Utilities.getPrefs(getActivity()).getFloat("pref_text_size_home_all", 1f);
            Utilities.setFloatValue(
                    getActivity(), "pref_text_size_home",
                    textSize);
            Utilities.setFloatValue(
                    getActivity(), "pref_text_size_drawer",
                    textSize);
            Utilities.setFloatValue(
                    getActivity(), "pref_text_size_folder",
                    textSize);

            boolean isTwoLine = Utilities.getPrefs(getActivity()).getBoolean("pref_home_label_two_lines_all", false);
            Utilities.setBooleanValue(getActivity(), "pref_home_label_two_lines", isTwoLine);
            Utilities.setBooleanValue(getActivity(), "pref_folder_label_two_lines", isTwoLine);
            Utilities.setBooleanValue(getActivity(), "pref_drawer_label_two_lines", isTwoLine);
        }
    }


}
