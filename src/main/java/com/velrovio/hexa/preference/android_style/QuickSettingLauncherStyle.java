/*
 * Lets the user pick one of several launcher style presets, then applies it by writing a batch of
 * launcher preferences and restarting the launcher. The nested fragment shows three checkbox
 * options that act as one choice. Checking one option clears the other two, stores its style id
 * and title, and updates the preview row. apply reads the stored id back, writes the matching
 * preset, and after a short delay closes any recorded QuickSettings screen, starts
 * PieLauncherActivity and restarts the launcher. It runs from the menu's confirmation dialog, or
 * during onCreate when the intent carries EXTRA_APPLY set to true.
 */
package com.velrovio.hexa.preference.android_style;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.SmartSpaceStyle;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

public class QuickSettingLauncherStyle extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    /** Applies the stored style at once, as the onboarding's done does. */
    public static final String EXTRA_APPLY = "apply";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. On recreation the FragmentManager restores
        // the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LauncherStyleSettingsFragment())
                    .commit();
        }
        // The extra is read on every onCreate, recreation included, because the same intent is
        // kept for the activity's lifetime.
        if (getIntent().getBooleanExtra(EXTRA_APPLY, false)) {
            apply();
        }
    }

    private boolean haveChangedSettings = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (haveChangedSettings){
            }
        }
        // Every key, back included, reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the fragment named by a preference. Dialog fragments are shown as dialogs tagged with
     * the preference key. Any other fragment replaces the content and goes on the back stack under
     * that key, so Back returns here. Returning true marks the request as handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        final Fragment caller = Fragment.instantiate(this, preference.getFragment(), preference.getExtras());
        if (caller instanceof DialogFragment)
            ((DialogFragment) caller).show(getFragmentManager(), preference.getKey());
        else
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, caller)
                    .addToBackStack(preference.getKey())
                    .commit();
        return true;
    }

    /**
     * The style picker screen: three checkbox options act as a single choice, backed by the stored
     * int id and the preview row above them.
     */
    public static class LauncherStyleSettingsFragment extends CustomPrefFragmentWithoutDivider  implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

        private ActionBar actionBar;
        LauncherStylePreviewPreference preview;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Checkbox states are saved in the preference file named here instead of the default
            // one.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_quick_settings_style);
            actionBar = getActivity().getActionBar();
            // The up arrow is handled in the activity's onOptionsItemSelected, which treats it as
            // Back.
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Only these three options get the click listener, and that listener keeps them
            // mutually exclusive.
            findPreference("pref_quick_settings_style_p9").setOnPreferenceClickListener(this);
            findPreference("pref_quick_settings_style_p8").setOnPreferenceClickListener(this);
            findPreference("pref_quick_settings_style_p6").setOnPreferenceClickListener(this);
            preview = (LauncherStylePreviewPreference) findPreference("pref_quick_settings_style_preview");
            // Defaults to 9, so with nothing stored the p9 option starts checked.
            int pref_style_id = Utilities.getPrefs(getActivity()).getInt("pref_quick_settings_style_preview_value", 9);

            // Check the option matching the stored style
            switch (pref_style_id){
                case 9:
                    ((CheckBoxPreference)findPreference("pref_quick_settings_style_p9")).setChecked(true);
                    break;

                case 8:
                    ((CheckBoxPreference)findPreference("pref_quick_settings_style_p8")).setChecked(true);
                    break;

                // Id 7 has no option of its own. It checks p8, because apply treats 7 and 8 as the
                // same preset.
                case 7:
                    ((CheckBoxPreference)findPreference("pref_quick_settings_style_p8")).setChecked(true);
                    break;

                case 6:
                    ((CheckBoxPreference)findPreference("pref_quick_settings_style_p6")).setChecked(true);
                    break;
            }

            // Without premium, the p6 option is shown with another layout and disabled, so it
            // cannot be clicked and its branch below does not run.
            if (!KummyActivity.getIsPremium(getActivity())){
               findPreference("pref_quick_settings_style_p6").setLayoutResource(R.layout.preference_material_settings_without_icon_pro);
               findPreference("pref_quick_settings_style_p6").setEnabled(false);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            switch (preference.getKey()){
            }
            return false;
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
         * A CheckBoxPreference toggles itself before this listener runs, so isChecked gives the
         * new state. For example, if p9 is checked and p8 is clicked, p8 is now checked, p9 and p6
         * are cleared, the preview shows stylea8 and 8 is stored. Clicking the option that is
         * already checked unchecks it and leaves nothing checked, while the stored id keeps its
         * last value. Returning false leaves the default click handling in place.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()){
                case "pref_quick_settings_style_p9":
                    if(((CheckBoxPreference) preference).isChecked()){
                        ((CheckBoxPreference) findPreference("pref_quick_settings_style_p8")).setChecked(false);
                        ((CheckBoxPreference) findPreference("pref_quick_settings_style_p6")).setChecked(false);
                        preview.resetPreview(9);
                        Utilities.setIntValue(getActivity(), "pref_quick_settings_style_preview_value", 9);
                        // The option's title is stored as text under the preview row's key,
                        // alongside the numeric id.
                        Utilities.setStringValue(getActivity(), "pref_quick_settings_style_preview", preference.getTitle().toString());
                    }
                    break;
                case "pref_quick_settings_style_p8":
                    if(((CheckBoxPreference) preference).isChecked()){
                        ((CheckBoxPreference) findPreference("pref_quick_settings_style_p9")).setChecked(false);
                        ((CheckBoxPreference) findPreference("pref_quick_settings_style_p6")).setChecked(false);
                        preview.resetPreview(8);
                        Utilities.setIntValue(getActivity(), "pref_quick_settings_style_preview_value", 8);
                        Utilities.setStringValue(getActivity(), "pref_quick_settings_style_preview", preference.getTitle().toString());
                    }
                    break;

                case "pref_quick_settings_style_p6":
                    if(((CheckBoxPreference) preference).isChecked()){
                        ((CheckBoxPreference) findPreference("pref_quick_settings_style_p9")).setChecked(false);
                        ((CheckBoxPreference) findPreference("pref_quick_settings_style_p8")).setChecked(false);
                        preview.resetPreview(6);
                        Utilities.setIntValue(getActivity(), "pref_quick_settings_style_preview_value", 6);
                        Utilities.setStringValue(getActivity(), "pref_quick_settings_style_preview", preference.getTitle().toString());
                    }
                    break;
            }
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quick_setting_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            // Asks for confirmation before applying. Cancel has no listener and only closes the
            // dialog, while OK runs apply.
            case R.id.settings_quick_settings_icon:

                new AlertDialog.Builder(this)
                        .setTitle(R.string.settings_quick_apply_settings_en)
                        .setMessage(R.string.settings_quick_apply_settings_msg_en)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                apply();
                            }
                        })
                        .create().show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the id saved by the fragment's clicks, defaulting to 9. Ids 7 and 8 both write the
     * Android 8 preset. An id outside 6 to 9 writes no preset, but the restart below still runs.
     */
    private void apply(){
        int pref_style_id = Utilities.getPrefs(this).getInt("pref_quick_settings_style_preview_value", 9);

        switch (pref_style_id){
            case 9:
                android9Style();
                break;
            case 8:
                android8Style();
                break;

            case 7:
                android8Style();
                break;

            case 6:
                android6Style();
                break;
        }

        // The Handler is built on the calling thread's looper, which is the main thread for both
        // callers here. The block runs 200 ms later and leaves a QuickSettings screen open only if
        // no instance is recorded in myInstance.
        new Handler().postDelayed(() -> {
            if (QuickSettings.myInstance != null)
                QuickSettings.myInstance.finish();

            startActivity(new Intent(this, PieLauncherActivity.class));

            // The restart uses the application context rather than this activity.
            Utilities.restartLauncher(getApplicationContext());
        }, 200);
    }

    /**
     * Android 9 preset: search bar in the dock, rounded dock background (radius 1, alpha 50), dock
     * arrow, popups on the home screen, the Android 9 smartspace, drawer search style "5", text
     * divider on and full-width widgets off.
     */
    private void android9Style(){
        Utilities.setBooleanValue(this, "pref_show_qsb_in_dock", true);
        Utilities.setBooleanValue(this, "pref_pdock",false);
        Utilities.setFloatValue(this,"pref_dock_radius",1f);
        Utilities.setIntValue(this, "pref_dock_alpha", 50);
        Utilities.setBooleanValue(this, "pref_hotseat_show_arrow",true);
        Utilities.setStringValue(this, "pref_hotseat_indicator_style", "1");
        Utilities.setBooleanValue(this, "pref_hotseat_show_allapp_icon",false);
        Utilities.setBooleanValue(this, "pref_use_popup_on_home",true);
        Utilities.setSmartSpaceStyle(this, SmartSpaceStyle.ANDROID_9.value);
        Utilities.setStringValue(this, "pref_search_bar_style_in_drawer", "5");
        Utilities.setBooleanValue(this, "pref_text_divider", true);
        Utilities.setBooleanValue(this, "pref_full_width_widgets", false);
    }

    /**
     * Android 8 preset, mostly the reverse of Android 9: no dock search bar, flat dock (radius 0,
     * alpha 80), no home popups, the shared 8/7 smartspace, drawer search style "1", no text
     * divider and full-width widgets.
     */
    private void android8Style(){
        Utilities.setBooleanValue(this, "pref_show_qsb_in_dock", false);
        Utilities.setBooleanValue(this, "pref_pdock", true);
        Utilities.setFloatValue(this,"pref_dock_radius", 0f);
        Utilities.setIntValue(this, "pref_dock_alpha", 80);
        Utilities.setBooleanValue(this, "pref_hotseat_show_arrow",true);
        Utilities.setStringValue(this, "pref_hotseat_indicator_style", "1");
        Utilities.setBooleanValue(this, "pref_hotseat_show_allapp_icon",false);
        Utilities.setBooleanValue(this, "pref_use_popup_on_home",false);
        Utilities.setSmartSpaceStyle(this, SmartSpaceStyle.ANDROID_8_AND_7.value);
        Utilities.setStringValue(this, "pref_search_bar_style_in_drawer", "1");
        Utilities.setBooleanValue(this, "pref_text_divider", false);
        Utilities.setBooleanValue(this, "pref_full_width_widgets", true);
    }

    /**
     * Writes exactly the same keys and values as android8Style.
     */
    private void android7Style(){
        Utilities.setBooleanValue(this, "pref_show_qsb_in_dock", false);
        Utilities.setBooleanValue(this, "pref_pdock", true);
        Utilities.setFloatValue(this,"pref_dock_radius", 0f);
        Utilities.setIntValue(this, "pref_dock_alpha", 80);
        Utilities.setBooleanValue(this, "pref_hotseat_show_arrow",true);
        Utilities.setStringValue(this, "pref_hotseat_indicator_style", "1");
        Utilities.setBooleanValue(this, "pref_hotseat_show_allapp_icon",false);
        Utilities.setBooleanValue(this, "pref_use_popup_on_home",false);
        Utilities.setSmartSpaceStyle(this, SmartSpaceStyle.ANDROID_8_AND_7.value);
        Utilities.setStringValue(this, "pref_search_bar_style_in_drawer", "1");
        Utilities.setBooleanValue(this, "pref_text_divider", false);
        Utilities.setBooleanValue(this, "pref_full_width_widgets", true);
    }

    /**
     * Android 6 preset: no dock arrow, indicator style "2", an all-apps icon in the dock and
     * drawer search style "3". It never writes dock radius or alpha, so those keep whatever an
     * earlier preset or the user set.
     */
    private void android6Style(){
        Utilities.setBooleanValue(this, "pref_show_qsb_in_dock", false);
        Utilities.setBooleanValue(this, "pref_pdock",false);
        Utilities.setBooleanValue(this, "pref_hotseat_show_arrow",false);
        Utilities.setStringValue(this, "pref_hotseat_indicator_style", "2");
        Utilities.setBooleanValue(this, "pref_hotseat_show_allapp_icon",true);
        Utilities.setBooleanValue(this, "pref_use_popup_on_home",false);
        Utilities.setSmartSpaceStyle(this, SmartSpaceStyle.ANDROID_6.value);
        Utilities.setStringValue(this, "pref_search_bar_style_in_drawer", "3");
        Utilities.setBooleanValue(this, "pref_text_divider", false);
        Utilities.setBooleanValue(this, "pref_full_width_widgets", false);
    }
}
