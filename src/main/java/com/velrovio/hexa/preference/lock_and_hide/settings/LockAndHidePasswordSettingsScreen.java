/*
 * Activity for the lock-and-hide password and fingerprint settings. onCreate places a
 * ContainerFragment in the content area and PasswordSettingsFragment in its preferences slot, or
 * on restore finds both again. The preference fragment opens new-PIN entry, calls back into the
 * activity to start system fingerprint enrolment, and manages the use-fingerprint switch. While no
 * fingerprint is ready, turning that switch on shows FingerprintNotSetFragment over a blurred
 * snapshot and forces the setting off. A flag then lets the next resume with a ready fingerprint
 * turn the setting on once.
 */
package com.velrovio.hexa.preference.lock_and_hide.settings;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.fingerprint.FingerprintUtils;
import com.android.launcher3.onboarding.util.BitmapUtils;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.ContainerFragment;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.lock_and_hide.LockAndHideSetNewPasswordFragment;
import com.velrovio.hexa.util.LockUtils;

public class LockAndHidePasswordSettingsScreen extends SettingsActivity
    implements PreferenceFragment.OnPreferenceStartFragmentCallback{

    private Fragment containerFragment;
    private PasswordSettingsFragment preferencesFragment;
    private View rootView;

    /**
     * On Android P and later it tries fingerprint enrolment and, if starting that intent throws,
     * falls back to security settings; older versions go straight to security settings. Returning
     * true marks the click as handled.
     */
    public boolean onChangeTouchIdPreferenceClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                startActivity(new Intent(Settings.ACTION_FINGERPRINT_ENROLL));
            }
            catch (Exception e) {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        } else {
            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
        }
        return true;
    }

    public void resetTouchIdPreferenceState() {
        // Null when no preference fragment was found on restore, in which case nothing is
        // refreshed.
        if (preferencesFragment != null) {
            preferencesFragment.updateFingerprintUsePref();
        }
    }

    private void onFingerprintNotReady() {
        FingerprintNotSetFragment fragment = new FingerprintNotSetFragment();
        // A blurred snapshot of the current content becomes the alert's background; the alert goes
        // into the container's top slot without a back-stack entry.
        fragment.setBlurredBitmap(BitmapUtils.loadBlurBitmapFromView(rootView));
        containerFragment.getFragmentManager().beginTransaction().replace(R.id.container_top, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = findViewById(android.R.id.content);

        // Display the fragment as the main content.
        if (savedInstanceState == null) {
            containerFragment = new ContainerFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, containerFragment).commit();

            preferencesFragment = new PasswordSettingsFragment();
            containerFragment.getFragmentManager().beginTransaction().replace(R.id.container_preferences, preferencesFragment).commit();
        } else {
            // Restored with the activity: the same fragments are found by their containers.
            containerFragment = getFragmentManager().findFragmentById(android.R.id.content);
            // findFragmentById returns null if no fragment sits in that container, which leaves
            // preferencesFragment null.
            preferencesFragment = (PasswordSettingsFragment) getFragmentManager().findFragmentById(R.id.container_preferences);
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // DialogFragments are shown as dialogs tagged with the preference key; others replace the
        // content on a back-stack entry named by the key, so back returns here.
        final Fragment fragment = Fragment
                .instantiate(this, pref.getFragment(), pref.getExtras());
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getFragmentManager(), pref.getKey());
        } else {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(pref.getKey())
                    .commit();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static class PasswordSettingsFragment extends CustomPrefFragmentWithoutDivider
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private static final String FINGERPRINT_CHANGE_PASSWORD_PREF = "fingerprint_change_password";
        private static final String FINGERPRINT_CHANGE_TOUCH_ID_PREF = "fingerprint_change_touch_id";

        /**
         * Set when the not-ready alert is shown; updateFingerprintUsePref consumes it to switch
         * fingerprint access on after enrolment.
         */
        private boolean fingerPrintAlertShowed = false;
        private Preference.OnPreferenceChangeListener originalChangeListener;

        public PasswordSettingsFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The rows on this screen read and write this shared-preferences file.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_lock_and_hide_password_settings_screen);
            initActionBar();
            initPreferences();
        }

        private void initPreferences() {
            findPreference(FINGERPRINT_CHANGE_PASSWORD_PREF).setOnPreferenceClickListener(preference -> onChangePasswordPreferenceClick());
            findPreference(FINGERPRINT_CHANGE_TOUCH_ID_PREF).setOnPreferenceClickListener(preference -> ((LockAndHidePasswordSettingsScreen) getActivity()).onChangeTouchIdPreferenceClick());
            SwitchPreference switchPreference = (SwitchPreference) findPreference("fingerprint_use_touch_id_for_access");

            originalChangeListener = switchPreference.getOnPreferenceChangeListener();

            // Runs before the removals below, so the switch still exists when it is refreshed.
            updateFingerprintUsePref();

            // Without fingerprint support both fingerprint rows are removed and no switch listener
            // is installed.
            if (!FingerprintUtils.checkFingerprintCompatibility(getActivity())) {
                getPreferenceScreen().removePreference(findPreference(FINGERPRINT_CHANGE_TOUCH_ID_PREF));
                getPreferenceScreen().removePreference(findPreference("fingerprint_use_touch_id_for_access"));
                return;
            }
            if (!FingerprintUtils.isFingerprintReady(getActivity())) {
                // Installed only if no fingerprint was ready at creation; the check is repeated on
                // every toggle because the user may enrol in between. Returning false rejects the
                // change, and re-adding the row shows the forced-off value.
                switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (!FingerprintUtils.isFingerprintReady(getActivity())) {
                        ((LockAndHidePasswordSettingsScreen) getActivity()).onFingerprintNotReady();
                        fingerPrintAlertShowed = true;
                        LockUtils.Companion.setFingerprintTouchIdForAccessEnable(getActivity(), false);
                        updatePreference("fingerprint_use_touch_id_for_access");
                        return false;
                    }

                    return true;
                });
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            updateFingerprintUsePref();
        }

        /**
         * Called while building the screen, on every resume, and through the activity's
         * resetTouchIdPreferenceState. Example: no fingerprint enrolled, the user flips the
         * switch, the alert shows and the flag is set; after enrolling and returning, the setting
         * becomes on and the flag clears.
         */
        private void updateFingerprintUsePref() {
            if (FingerprintUtils.checkFingerprintCompatibility(getActivity())) {
                /*
                 * Disable use fingerprint after user in the middle of disabling fingerprint.
                 * */
                if (!FingerprintUtils.isFingerprintReady(getActivity())) {
                    LockUtils.Companion.setFingerprintTouchIdForAccessEnable(getActivity(), false);
                }
                else if (fingerPrintAlertShowed) {
                    // Once, after the enrolment that the alert asked for; later the switch decides.
                    fingerPrintAlertShowed = false;
                    LockUtils.Companion.setFingerprintTouchIdForAccessEnable(getActivity(), true);
                }
            }
            // Runs on every device; where the switch was removed, updatePreference stops at its
            // null check.
            updatePreference("fingerprint_use_touch_id_for_access");
        }

        private boolean onChangePasswordPreferenceClick() {
            Fragment fragment = new LockAndHideSetNewPasswordFragment();

            Bundle bundle = new Bundle();
            // This value differs from LockAndHideNewPasswordFragment's name, so when a PIN is
            // stored the opened screen asks for the current one first.
            bundle.putString(LockAndHideSetNewPasswordFragment.HOME_FRAGMENT,
                    LockAndHidePasswordSettingsScreen.class.getSimpleName());
            fragment.setArguments(bundle);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, fragment);
            ft.commit();
            return true;
        }

        private void initActionBar() {
            ActionBar actionBar = getActivity().getActionBar();
            // Without an action bar, the title and up arrow are skipped.
            if (actionBar == null)
                return;
            actionBar.setTitle(R.string.fingerprint_password_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            // The switch has no cases, so every call returns false, which rejects the change it is
            // given.
            switch (pref.getKey()) {
            }
            return false;
        }

        private void updatePreference(String key) {
            Preference preference = findPreference(key);
            // The preference is removed on devices without fingerprint support
            if (preference == null) {
                return;
            }
            // Removing and re-adding makes the preference read its persisted value again, so a
            // value written outside the switch becomes visible.
            getPreferenceScreen().removePreference(preference);
            getPreferenceScreen().addPreference(preference);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Returning false leaves the click unconsumed.
            return false;
        }
    }
}
