/*
 * A gate activity for the lock-and-hide settings. onCreate decides whether the user must
 * authenticate and installs one of four fragments: password setup, fingerprint access, PIN access
 * or the settings list. When the activity is opened with a LOCKED_INTENT extra, reaching the
 * settings list starts that intent and finishes this activity instead. A password counts as
 * present when pref_locked_app_set_password is stored, or when the fingerprint-opened flag is set
 * and the sensor is ready.
 */
package com.velrovio.hexa.preference.lock_and_hide;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.android.launcher3.InverseSwitchPreference;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.android.launcher3.fingerprint.FingerprintUtils;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.lock_and_hide.access.LockAndHideFingerPrintAccess;
import com.velrovio.hexa.preference.lock_and_hide.access.LockAndHidePinAccess;
import com.velrovio.hexa.util.LockUtils;

public class LockAndHideScreen extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback{
    /**
     * A boolean extra key. When true it skips the fingerprint_required_password check, but it does
     * not skip the fingerprint-for-access setting.
     */
    public static String NO_ACCESS_REQUIRED = "no_access_required";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean dontGivePassNoMatterWhat = getIntent().getBooleanExtra(NO_ACCESS_REQUIRED, false);
        // Because && binds tighter than ||, this reads (!dontGive && requiredPref) ||
        // fingerprintAccess. For example, with NO_ACCESS_REQUIRED true but fingerprint access
        // enabled, authentication is still required. The requiredPref value defaults to true when
        // it is unset.
        boolean needsUserAuthentication = !dontGivePassNoMatterWhat && Utilities.getPrefs(getApplicationContext()).getBoolean("fingerprint_required_password", true) || LockUtils.Companion.isFingerprintTouchIdForAccessEnable(getApplicationContext());

        if (needsUserAuthentication) {
            // Having opened fingerprint settings is not enough on its own; the sensor must also
            // report READY, or a PIN must be stored.
            boolean haveSomePassword = (Utilities.getPrefs(getApplicationContext()).getBoolean("pref_fingerprint_opened", false)
                    && isFingerPrintSetted(getApplicationContext())) || haveSetPassword(getApplicationContext());
            if (!haveSomePassword) {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new LockAndHideNewPasswordFragment())
                        .commit();
            } else if (LockUtils.Companion.isFingerprintTouchIdForAccessEnable(getApplicationContext()) && prepareSensor(getApplicationContext())) {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new LockAndHideFingerPrintAccess())
                        .commit();
            } else {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new LockAndHidePinAccess())
                        .commit();
            }
        } else{
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LockAndHideSettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Opened through LockUtils.openLockedIntent: once access is granted, its target opens
        // instead of the settings list.
        Intent lockedIntent = getIntent().getParcelableExtra(LockUtils.LOCKED_INTENT);
        // The check is on the fragment type, so only the settings list triggers the jump, and
        // never a setup or access fragment.
        if (lockedIntent != null && fragment instanceof LockAndHideSettingsFragment) {
            startActivity(lockedIntent);
            finish();
        }
    }

    // Only a ready sensor can be used; every other state falls back to PIN access
    private boolean prepareSensor(Context c) {
        if (FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.READY, c)) {
            return true;
        } else if (FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.NO_FINGERPRINTS, c)) {
        } else if (FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.NOT_SUPPORTED, c)) {
        } else if (FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.NOT_BLOCKED, c)) {
        }
        return false;
    }

    /**
     * The same READY check as the true branch of prepareSensor.
     */
    private boolean isFingerPrintSetted(Context c){
        return FingerprintUtils.isSensorStateAt(FingerprintUtils.SensorState.READY, c);
    }

    /**
     * Same routing as in KidsMode: a DialogFragment is shown as a dialog, and any other fragment
     * replaces the content with a back stack entry keyed by the preference.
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any stored value counts as set, including an empty string; only a missing key means no PIN.
     */
    public static boolean haveSetPassword(Context c){
        return Utilities.getPrefs(c).getString("pref_locked_app_set_password", null) != null;
    }

    @Override
    protected void onResume(){
        super.onResume();
        getActionBar().show();
    }


    public static class LockAndHideSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        private ActionBar actionBar;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Uses the same named prefs file as the kids mode list, so both screens read and write
            // one store.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_lock_and_hide_screen);

            actionBar = getActivity().getActionBar();
            actionBar.show();
            actionBar.setDisplayHomeAsUpEnabled(true);

            initialize();
        }

        @Override
        public void onResume(){
            super.onResume();
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            final String key = preference.getKey();
            switch (key) {

            }

            return false;
        }

        private void initialize(){
            // The null check lets the XML leave this row out. inverseCheck is applied once, when
            // the fragment is created.
            InverseSwitchPreference pWidgetsToo = (InverseSwitchPreference) findPreference("pref_hide_widgets_too");
            if(pWidgetsToo != null)
                pWidgetsToo.inverseCheck();
        }

        /**
         * Returning false leaves the click to the preference's default handling, such as opening
         * its fragment.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {

            return false;
        }

    }
}
