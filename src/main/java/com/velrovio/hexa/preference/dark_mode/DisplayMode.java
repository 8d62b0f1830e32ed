/*
 * Hosts the dark mode settings: on first creation it places a host fragment in the content area
 * and fills the preference and preview containers with the settings list and the mode preview. The
 * nested settings fragment lets the user turn automatic scheduling on or off; turning it on may
 * need the fine location permission, which is requested against this activity, so the grant or
 * denial comes back through onRequestPermissionsResult here. That callback and the fragment share
 * state through the fragment's static preference references and the shared preference flags for
 * automatic, sunrise/sunset and custom scheduling, whose change listener updates the screen while
 * the fragment is resumed.
 */
package com.velrovio.hexa.preference.dark_mode;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.dark_mode.alarms.DisplayModeAlarm;
import com.velrovio.hexa.preference.dark_mode.options.DisplayModeOptionsActivity;
import com.velrovio.hexa.reporter.util.IpLocationTask;
import com.velrovio.hexa.reporter.util.SystemInfoProvider;

/**
 * Dark mode settings screen. It also receives the location permission result that
 * DisplayModeSettingsFragment requests.
 */
public class DisplayMode extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback{

    public static final boolean logOn = false;

    private static final String TAG = DisplayMode.class.getSimpleName();

    /**
     * Request code shared by the fragment's permission request and the check in
     * onRequestPermissionsResult; results with any other code are ignored there.
     */
    private static int PERMISSIONS_REQUEST_LOCATION = 234;
    private AlertDialog permissionAlert;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied(permissions);
            }
        }
    }

    private void onLocationPermissionDenied(String[] permissions) {
        //location permission was denied
        Utilities.getPrefs(getApplicationContext()).edit().putBoolean("pref_dark_mode_automatic_disable", true).apply();
        // Every denial sets the disable flag; only on API 23 and later, where
        // shouldShowRequestPermissionRationale exists, can a permanent refusal be detected, and
        // then automatic mode is also cleared and the user is pointed to the app's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (permissions.length > 0 && ! shouldShowRequestPermissionRationale(permissions[0])) {
                // "never ask again" was selected
                Utilities.getPrefs(getApplicationContext()).edit().putBoolean("pref_dark_mode_automatic", false).apply();
                onNeverAskAgain();
            }
    }

    private void onLocationPermissionGranted() {
        // The static references are null until DisplayModeSettingsFragment has been created.
        if (DisplayModeSettingsFragment.preferenceAutomatic != null)
            DisplayModeSettingsFragment.preferenceAutomatic.setChecked(true);
        // The options entry is added back to the screen because it is removed while automatic mode
        // is off.
        if (DisplayModeSettingsFragment.preferenceScreen!= null && DisplayModeSettingsFragment.preferenceOptions!= null)
            DisplayModeSettingsFragment.preferenceScreen.addPreference(DisplayModeSettingsFragment.preferenceOptions);
        // Writing these flags lets the fragment's preference listener, if it is registered, react
        // to the automatic key; then the current location is fetched and the sunrise/sunset alarm
        // set up.
        Utilities.getPrefs(getApplicationContext()).edit().putBoolean("pref_dark_mode_automatic", true).apply();
        Utilities.getPrefs(getApplicationContext()).edit().putBoolean("pref_dark_mode_sunrise_sunset", true).apply();
        Utilities.getPrefs(getApplicationContext()).edit().putBoolean("pref_dark_mode_custom", false).apply();
        DisplayModeOptionsActivity.getCurrentLocationAndSetupAlarm(getApplicationContext());
    }

    /**
     * Shows a dialog whose button opens this app's system details page, where the permission can
     * be granted by hand, and then dismisses the dialog.
     */
    private void onNeverAskAgain() {
        View background = getLayoutInflater().inflate(R.layout.layout_display_mode_permission_alert, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DisplayMode.this);
        background.findViewById(R.id.permission_alert_display_mode_got_it_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Produces a URI of the form package:<package name>, which the details settings
                // screen uses to pick the app.
                Uri uri = Uri.fromParts("package", getApplication().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                if (permissionAlert != null)
                    permissionAlert.dismiss();
            }
        });
        dialogBuilder.setView(background);
        permissionAlert = dialogBuilder.create();
        permissionAlert.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are added only on a fresh start; after a recreation the fragment manager
        // restores them itself, and replacing them here would swap the restored instances and
        // their state for new ones.
        if (savedInstanceState == null) {
            // The host fragment goes into the content area first, ahead of the two fragments
            // placed in the preference and preview containers.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DisplayModeFragmentWithPreview())
                    .commit();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_dark_mode_preferences, new DisplayMode.DisplayModeSettingsFragment())
                    .commit();
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_dark_mode_preview, new DarkModePreviewFragment())
                    .commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // The preference's fragment class name and extras decide what is shown: a DialogFragment
        // appears as a dialog tagged with the preference key, and anything else replaces the whole
        // content area and goes on the back stack under that key, so Back returns to this screen.
        Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        if (fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).show(getFragmentManager(), pref.getKey());
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                    .addToBackStack(pref.getKey()).commit();
        }
        // Returning true tells the calling PreferenceFragment the request was handled.
        return true;
    }

    // Called when a menu item is selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Home/Up button goes back
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Settings list for dark mode, inflated from XML into the named preference file; it keeps the
     * options entry visible only while automatic mode is on and turns the automatic switch into
     * location lookup and alarm scheduling.
     */
    public static class DisplayModeSettingsFragment extends CustomPrefFragmentWithoutDivider implements Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        private Context mContext;
        private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
        /**
         * Static so the activity's permission callback can reach these preferences; each onCreate
         * overwrites them with the latest instance's.
         */
        public static SwitchPreference preferenceAutomatic;
        public static Preference preferenceOptions;
        public static PreferenceScreen preferenceScreen;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // getView is null before onCreateView, so the list's divider is removed here, once the
            // view exists.
            ListView lv = getView().findViewById(android.R.id.list);
            lv.setDivider(null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name must be set before the XML is inflated so the inflated preferences
            // read and persist their values there.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_dark_mode);

            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            mContext = getActivity();

            Utilities.getPrefs(mContext).edit().putBoolean("pref_theme_in_settings", true).apply();

            preferenceAutomatic = (SwitchPreference)findPreference("pref_dark_mode_automatic");
            preferenceOptions = findPreference("pref_dark_mode_options");
            preferenceScreen = getPreferenceScreen();

            // Matches the options entry to the stored automatic flag, so it appears only while
            // automatic mode is on.
            if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_automatic", false )) {
                getPreferenceScreen().addPreference(preferenceOptions);
            } else {
                getPreferenceScreen().removePreference(preferenceOptions);
            }

            // Reacts to writes from anywhere, including the activity's permission callback, but is
            // live only between onResume and onPause. The sunrise/sunset and custom keys set
            // opposite summaries, the automatic key shows or hides the options entry and syncs the
            // switch, and a theme change restarts the screen when the theme applies to settings.
            onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    Log.d(TAG, "onSharedPreferenceChanged: " + key);
                    switch (key) {
                        case "pref_dark_mode_sunrise_sunset": {
                            if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_sunrise_sunset", false))
                                preferenceOptions.setSummary(R.string.dark_mode_sunrise_sunset);
                            else {
                                preferenceOptions.setSummary(R.string.dark_mode_custom_schedule);
                            }
                            break;
                        }
                        case "pref_dark_mode_custom": {
                            if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_custom", false))
                                preferenceOptions.setSummary(R.string.dark_mode_custom_schedule);
                            else
                                preferenceOptions.setSummary(R.string.dark_mode_sunrise_sunset);
                            break;
                        }
                        // The switch is set here as well because the automatic flag can be written
                        // directly, without the switch being touched.
                        case "pref_dark_mode_automatic": {
                            if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_automatic", false )) {
                                getPreferenceScreen().addPreference(preferenceOptions);
                                updateSummaryForOptions();
                                preferenceAutomatic.setChecked(true);
                            }
                            else {
                                preferenceAutomatic.setChecked(false);
                                getPreferenceScreen().removePreference(preferenceOptions);
                            }
                            break;
                        }
                        case "pref_theme": {
                            if (Utilities.useThemeInSettings(mContext))
                                updateTheme();
                            break;
                        }
                        default:
                            break;
                    }
                }
            };

            // Decides whether a switch change is kept. Turning it on with no stored location
            // starts an IP-based lookup first; then, without the location permission, the change
            // is rejected and a permission request is made, leaving the grant callback in the
            // activity to finish. With permission, the stored choice picks the schedule:
            // sunrise/sunset, else custom, else sunrise/sunset is set as the default.
            preferenceAutomatic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if ((boolean)newValue) {

                        LatLng lastLocation = Utilities.getLastLocation(mContext);
                        // A location of (0.0, 0.0) is taken as "no stored location". The IP-based
                        // location then arrives asynchronously, is stored, and sets up
                        // sunrise/sunset scheduling.
                        if (lastLocation.getLatitude() == 0.0 && lastLocation.getLongitude() == 0.0) {
                            SystemInfoProvider.getPublicIPLocation(mContext, new IpLocationTask.GetPublicIPLocationInterface() {
                                @Override
                                public void onPublicIPLocation(double latitude, double longitude) {
                                    Log.d(TAG, "onPublicIPLocation(), latitude =" + latitude + ", longitude =  " + longitude);
                                    Utilities.setLastLocation(mContext, new LatLng(latitude, longitude));
                                    Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_sunrise_sunset", true).apply();
                                    DisplayModeOptionsActivity.scheduleAutomaticDarkMode(mContext);
                                }
                            });

                        }

                        // Returning false keeps the switch off while the permission dialog is
                        // pending; the IP lookup above has already started either way.
                        if (!isLocationPermissionGranted())
                            return false;
                        else {
                            if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_sunrise_sunset", false ))
                                DisplayModeOptionsActivity.getCurrentLocationAndSetupAlarm(mContext);
                            else if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_custom", false )) {
                                DisplayModeOptionsActivity.scheduleCustomDarkMode(mContext);
                            } else {
                                Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_sunrise_sunset", true).apply();
                                DisplayModeOptionsActivity.getCurrentLocationAndSetupAlarm(mContext);
                            }
                        }
                    }
                    else {
                        // turn off all the alarms
                        stopBothAlarms(mContext);

                    }
                    // Returning true lets the switch persist its new value.
                    return true;
                }
            });
        }

        /**
         * When the permission is missing this also requests it against the activity with the
         * shared request code and reports false; the answer arrives later in
         * DisplayMode.onRequestPermissionsResult.
         */
        public boolean isLocationPermissionGranted() {
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
                return false;
            }
            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering on each resume pairs with unregistering in onPause. The system UI mode
            // and the AppCompat default are then reapplied from the stored flag, so they match it
            // whenever the screen returns.
            Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
            updateSummaryForOptions();
            UiModeManager uiModeManager = (UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE);
            if (Utilities.isDarkModeOn(getActivity())) {
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        }

        /**
         * Sets the options summary from the stored flags; when both are true the custom text wins
         * because it is applied last, and when neither is, the summary is left unchanged. The
         * entry is not found while it has been removed from the screen.
         */
        private void updateSummaryForOptions() {
            Preference p = findPreference("pref_dark_mode_options");
            if (p != null) {
                if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_sunrise_sunset", false))
                    p.setSummary(R.string.dark_mode_sunrise_sunset_summary);
                if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_custom", false))
                    p.setSummary(R.string.dark_mode_custom_schedule);
            }
        }


        @Override
        public void onPause() {
            super.onPause();
            // Stops reacting to preference writes while the fragment is not in the foreground.
            Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Restarts this screen with a fade so it picks up the new theme, and recreates the
         * activity held in com.velrovio.hexa.SettingsActivity.pieSettingsActivity; a
         * NullPointerException from that step is caught and printed, so the relaunch still stands.
         */
        public void updateTheme() {
            getActivity().finish();

            Intent i = new Intent(mContext, DisplayMode.class);
            startActivity(i);

            try {
                getActivity().overridePendingTransition(R.anim.fade_in_custom, R.anim.fade_out_custom);
                com.velrovio.hexa.SettingsActivity.pieSettingsActivity.recreate();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * Calls DisplayModeAlarm.stopAlarm once with false and once with true, on the application
         * context; both manual mode choices and switching automatic off go through here.
         */
        public static void stopBothAlarms(Context context) {
            DisplayModeAlarm.stopAlarm(context.getApplicationContext(), false);
            DisplayModeAlarm.stopAlarm(context.getApplicationContext(), true);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }
    }
}
