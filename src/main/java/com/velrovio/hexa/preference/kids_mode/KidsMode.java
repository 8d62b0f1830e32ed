/*
 * A settings activity for kids mode: it hosts a preference fragment where the user picks apps,
 * sets a four-digit password and enters the mode. Entry always goes through enterKidsMode, which
 * is reached from the options menu item, the custom button row and the button preference's click.
 * Users without premium are sent to KummyActivity instead. Other users confirm a dialog, and then
 * apply stores the entering flag, starts PieLauncherActivity and restarts the launcher. The
 * password flow keeps the first and second inputs in fragment fields that an anonymous listener
 * shares; they are cleared before each dialog opens and after each comparison.
 */
package com.velrovio.hexa.preference.kids_mode;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.launcher3.InputPasswordDialog;
import com.android.launcher3.MultiSelectRecyclerViewActivity2;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

import in.arjsna.passcodeview.PassCodeView;

import java.util.HashSet;
import java.util.Set;

public class KidsMode extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation: after a configuration change the restored fragment is already in
        // the container, and replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new KidsModeSettingsFragment())
                    .commit();
        }
    }

    /**
     * Handles a tapped preference that names a fragment class. A DialogFragment is shown as a
     * dialog tagged with the preference key. Any other fragment replaces the content and goes on
     * the back stack under that key, so Back returns to this list.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference pref) {
        final Fragment f = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(getFragmentManager(), pref.getKey());
        } else {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, f)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        // Returning true tells the framework the request was handled, so it does no navigation of
        // its own.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_entering_kids_mode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // The menu item inflated in onCreateOptionsMenu starts the same entry flow as the
            // button row.
            case R.id.settings_entering_kids_mode:
                enterKidsMode(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static so a preference row can call it with only a Context. The context has to be able to
     * show a dialog, such as an Activity, because the confirmation is an AlertDialog.
     */
    public static void enterKidsMode(Context c){
        // Without premium the user is sent to KummyActivity.open and nothing is stored, so kids
        // mode stays off.
        if( !KummyActivity.getIsPremium(c) ){
            KummyActivity.open(c, 4);
            return;
        }

        new AlertDialog.Builder(c)
                .setTitle(R.string.settings_kids_mode_entering)
                .setMessage(R.string.settings_kids_mode_entering_msg)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        apply(c);
                    }})
                .create()
                .show();
    }

    /**
     * The flag is written first so that it is already in the prefs when the launcher activity is
     * started and the launcher is restarted.
     */
    public static void apply(Context c){
        Utilities.setBooleanValue(c, "pref_kids_mode_entering", true);
        c.startActivity(new Intent(c, PieLauncherActivity.class));
        Utilities.restartLauncher(c);
    }

    /**
     * The preference list for kids mode. Clicks on the three rows wired in onCreate are routed by
     * key in onPreferenceClick.
     */
    public static class KidsModeSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        private Context mContext;
        /**
         * Shared between onPreferenceClick and its anonymous text listener: firstInput holds the
         * first complete entry until a second one arrives to compare against.
         */
        String firstInput = null;
        String secondInput = null;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Binds the rows to the named prefs file rather than the default one, so their stored
            // values land in that file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_kids_mode);

            mContext = getActivity();
            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            Preference kidsModeApps = findPreference("pref_kids_mode_apps");
            Preference kidsModePassword = findPreference("pref_kids_mode_set_password");
            CustomButtonPreference buttonPreference = (CustomButtonPreference) findPreference("pref_button_enter_kids_mode");

            kidsModeApps.setOnPreferenceClickListener(this);
            kidsModePassword.setOnPreferenceClickListener(this);
            buttonPreference.setOnPreferenceClickListener(this);

            // Without premium only the look of the apps row changes; the click is still gated in
            // onPreferenceClick.
            if( !KummyActivity.getIsPremium(getActivity()) )
            findPreference("pref_kids_mode_apps").setLayoutResource(R.layout.preference_material_settings_without_icon_pro);

        }

        /**
         * With no selected apps the row shows the default summary. With, say, 3 apps the summary
         * is "3" joined to the hide_app_selected text. Only when at least one app is selected and
         * no password is stored does the password row show not_set.
         */
        private void reloadHiddenAppsSummary() {
            Preference p = findPreference("pref_kids_mode_apps");
            Set<String> hiddenApps = Utilities.getPrefs(mContext).getStringSet("pref_kids_mode_app_set", new HashSet<String>());
            if (hiddenApps.isEmpty()) {
                p.setSummary(R.string.settings_kids_mode_apps_sum);
            } else {
                p.setSummary(hiddenApps.size() + getString(R.string.hide_app_selected));
                String password = Utilities.getPrefs(getActivity()).getString("pref_kids_mode_set_password", null);
                if (password == null) {
                    Preference accessPasswordPref = findPreference("pref_kids_mode_set_password");
                    accessPasswordPref.setSummary(getResources().getString(R.string.not_set));
                }
            }
        }

        @Override
        public void onResume(){
            super.onResume();
            // Refreshed on every resume, so a selection changed in
            // MultiSelectRecyclerViewActivity2 shows up on return.
            reloadHiddenAppsSummary();
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            preference.getKey();
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if ("pref_kids_mode_apps".equals(preference.getKey())) {
                // Same premium gate as enterKidsMode: without premium the app picker never opens.
                if( !KummyActivity.getIsPremium(getActivity()) ){
                    KummyActivity.open(getActivity(), 4);
                    return true;
                }
                startActivity(new Intent(getActivity(), MultiSelectRecyclerViewActivity2.class));
                return true;
            }else if ("pref_kids_mode_set_password".equals(preference.getKey())) {
                final InputPasswordDialog dialog = InputPasswordDialog.newInstance();
                PassCodeView.TextChangeListener changeListener = new PassCodeView.TextChangeListener() {
                    @Override
                    public void onTextChanged(String s) {
                        // Reacts only to exactly four characters, so partial entries are ignored.
                        if (s.length() == 4) {
                            // The first complete entry is stored and the dialog asks for it again;
                            // the next complete entry is treated as the confirmation.
                            if (firstInput == null) {
                                firstInput = s;
                                dialog.setPasswordAgain();
                            } else if (firstInput != null) {
                                secondInput = s;
                                // Input 1234 then 1234 saves the password, clears the fields and
                                // the not-set summary, and closes the dialog. Input 1234 then 1243
                                // clears both fields, shows a toast and resets the dialog, so the
                                // next four digits count as a new first input.
                                if (secondInput.equals(firstInput)) {
                                    Utilities.setStringValue(getActivity(), "pref_kids_mode_set_password", secondInput);
                                    firstInput = null;
                                    secondInput = null;
                                    findPreference("pref_kids_mode_set_password").setSummary(null);
                                    dialog.reset();
                                    dialog.dismiss();
                                } else {
                                    firstInput = null;
                                    secondInput = null;
                                    Toast.makeText(getActivity(),getResources().getText(R.string.settings_kids_mode_enter_password_different), Toast.LENGTH_LONG).show();
                                    dialog.reset();
                                }
                            }
                        }
                    }
                };
                // Clears anything left from an earlier dialog that was dismissed halfway, so an
                // old first input is never compared with a new entry.
                firstInput = null;
                secondInput = null;
                dialog.setTextChangeListener(changeListener);
                dialog.show(getFragmentManager(), "");
                return true;
            }else if( "pref_button_enter_kids_mode".equals(preference.getKey()) ){
                KidsMode.enterKidsMode(getActivity());
            }
            return true;
        }

    }
}
