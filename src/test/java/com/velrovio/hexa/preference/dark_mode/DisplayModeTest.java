/*
 * Tests the display mode screen as a user reaches it: the home's settings button, then the root
 * settings row. It covers picking dark by hand, automatic mode with sunrise and sunset taken from
 * a device fix or from the place a StubServer answers for the IP, custom times set in the options
 * screen, the fallback when location is denied, and the alarm that flips the mode. aboutNoon sets
 * the default time zone before each test so local time is near noon, and restoreZone puts the old
 * zone back. Alarms are read from the shadow AlarmManager sorted by trigger time, and prefs are
 * the launcher's shared preferences for the application.
 */
package com.velrovio.hexa.preference.dark_mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatDelegate;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.preference.dark_mode.alarms.DisplayModeAlarm;
import com.velrovio.hexa.preference.dark_mode.options.DisplayModeOptionsActivity;
import com.velrovio.hexa.reporter.util.ServerConnection;
import com.velrovio.hexa.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Display mode from the root settings. Each test runs at about noon, local time: the time zone is
 * chosen for it, and the place of the device fix lies where the sun is highest at that time.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayModeTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Utilities.getPrefs(app);
    private TimeZone zone;
    private double noonLongitude;

    @Before
    public void aboutNoon() {
        zone = TimeZone.getDefault();
        // Minutes since midnight UTC, from 0 to 1439.
        int utcMinutes = (int) (System.currentTimeMillis() / 60_000 % 1440);
        // The offset that makes local time 720, which is noon, folded into -720 to 719. Example:
        // at 18:30 UTC utcMinutes is 1110, floorMod(720 - 1110 + 720, 1440) = 330, and 330 - 720 =
        // -390, so local time becomes 18:30 - 6:30 = 12:00.
        int offset = Math.floorMod(720 - utcMinutes + 720, 1440) - 720;
        int minutes = Math.abs(offset);
        // Builds a custom GMT id from sign, hours and two-digit minutes; -390 gives GMT-6:30.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%d:%02d",
                offset < 0 ? "-" : "+", minutes / 60, minutes % 60)));
        // The earth turns one degree every 4 minutes, so an offset of -390 minutes gives longitude
        // -97.5, where the sun is highest at that zone's noon.
        noonLongitude = offset / 4.0;
    }

    @After
    public void restoreZone() {
        // Restores the zone so later tests in the same JVM see the original default.
        TimeZone.setDefault(zone);
    }

    @Test
    public void rootRowOpensTheSettingsBelowTheLightPreview() {
        // The screen opens in light mode, with automatic off, so the options row is not shown yet.
        DisplayMode displayMode = openDisplayMode();
        assertTrue(((android.widget.CheckBox) displayMode.findViewById(R.id.dark_mode_light_checkbox)).isChecked());
        assertNotNull(settingsOf(displayMode).findPreference("pref_dark_mode_automatic"));
        assertNull(settingsOf(displayMode).findPreference("pref_dark_mode_options"));
    }

    @Test
    public void tappingDarkStoresItStopsTheAlarmsAndRecreatesTheScreen() {
        // The fix must exist before automatic is turned on, since turning it on reads the place
        // for sunrise and sunset.
        locationFixAt(10, noonLongitude);
        DisplayMode displayMode = openDisplayMode();
        click(settingsOf(displayMode), "pref_dark_mode_automatic");
        // Automatic sets two alarms, which the dark tap below must clear.
        assertEquals(2, alarms().size());

        // Tapping the dark preview sets dark by hand, which also turns automatic off.
        displayMode.findViewById(R.id.dark_mode_device_preview).performClick();
        assertTrue(Utilities.isDarkModeOn(app));
        assertFalse(prefs.getBoolean("pref_dark_mode_automatic", true));
        assertTrue(alarms().isEmpty());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The screen recreates itself by finishing and starting DisplayMode again.
        assertTrue(displayMode.isFinishing());
        assertEquals(DisplayMode.class.getName(),
                shadowOf(displayMode).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void automaticTakesTheDeviceFixForSunriseAndSunsetAndOffStopsTheAlarms() {
        // An older stored place that the fresh device fix must replace.
        Utilities.setLastLocation(app, new LatLng(50, 8));
        locationFixAt(10, noonLongitude);
        // Starts in dark mode; at local noon, turning automatic on must switch it to light.
        Utilities.setDarkModeOn(app);
        DisplayMode displayMode = openDisplayMode();
        PreferenceFragment settings = settingsOf(displayMode);
        click(settings, "pref_dark_mode_automatic");

        assertEquals(10, Utilities.getLastLocation(app).getLatitude(), 1e-4);
        assertEquals(noonLongitude, Utilities.getLastLocation(app).getLongitude(), 1e-4);
        long sunrise = prefs.getLong("pref_dark_mode_light_mode_time", 0);
        long sunset = prefs.getLong("pref_dark_mode_dark_mode_time", 0);
        long now = System.currentTimeMillis();
        // At latitude 10 near noon, sunrise lies 5 to 7 hours back and sunset 5 to 7 hours ahead.
        assertTrue(now - 7 * HOUR < sunrise && sunrise < now - 5 * HOUR);
        assertTrue(now + 5 * HOUR < sunset && sunset < now + 7 * HOUR);
        assertFalse(Utilities.isDarkModeOn(app));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
        assertEquals(2, set.size());
        // Sorted soonest first: today's sunset, then tomorrow's sunrise, each within a minute.
        assertEquals(sunset, set.get(0).getTriggerAtMs(), 60_000.0);
        assertEquals(sunrise + 24 * HOUR, set.get(1).getTriggerAtMs(), 60_000.0);
        assertNotNull(settings.findPreference("pref_dark_mode_options"));

        // A second click turns automatic off again.
        click(settings, "pref_dark_mode_automatic");
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void automaticWithoutAFixTakesThePlaceOfTheIp() throws Exception {
        // Port 0 lets the server take a free port; its URL is then stored as the address
        // ServerConnection reads.
        StubServer server = new StubServer(0);
        try {
            prefs.edit().putString(ServerConnection.PREF_SERVER_URL, server.getUrl()).commit();
            // Permission is granted but no fix is set, so the place has to come from the server.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            click(settingsOf(openDisplayMode()), "pref_dark_mode_automatic");
            // The answer arrives off the main thread: this polls up to 100 times at 50 ms, about 5
            // s, idling the main looper so posted results run, until the latitude is no longer 0.
            for (int i = 0; i < 100 && Utilities.getLastLocation(app).getLatitude() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopped in finally, so the server shuts down even when a click throws.
            server.stop();
        }
        assertEquals(51.5074, Utilities.getLastLocation(app).getLatitude(), 1e-4);
        assertEquals(-0.1278, Utilities.getLastLocation(app).getLongitude(), 1e-4);
        // Once a place is found, sunrise and sunset mode is stored as on.
        assertTrue(prefs.getBoolean("pref_dark_mode_sunrise_sunset", false));
        assertEquals(2, alarms().size());
    }

    @Test
    public void customTimesSetTheAlarms() {
        DisplayModeOptionsActivity options = openOptions().get();
        PreferenceFragment settings = (PreferenceFragment) options.getFragmentManager().findFragmentById(android.R.id.content);
        // The time rows stay hidden until custom mode is picked.
        assertNull(settings.findPreference("pref_dark_mode_light_mode_time"));
        click(settings, "pref_dark_mode_custom");
        assertFalse(prefs.getBoolean("pref_dark_mode_sunrise_sunset", true));

        // Each pick opens a TimePickerDialog for the row, sets the hour at minute 0 and presses
        // OK.
        pickTime(settings, "pref_dark_mode_light_mode_time", 7);
        pickTime(settings, "pref_dark_mode_dark_mode_time", 19);
        Calendar light = Calendar.getInstance();
        light.setTimeInMillis(prefs.getLong("pref_dark_mode_light_mode_time", 0));
        assertEquals(7, light.get(Calendar.HOUR_OF_DAY));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
        assertEquals(2, set.size());
        // The dark time, 19:00 today, is the next alarm exactly; 07:00 today has already passed
        // near noon, so the light alarm is tomorrow's.
        assertEquals(prefs.getLong("pref_dark_mode_dark_mode_time", 0), set.get(0).getTriggerAtMs());
        assertEquals(light.getTimeInMillis() + 24 * HOUR, set.get(1).getTriggerAtMs());
    }

    @Test
    public void sunriseAndSunsetWithoutTheLocationPermissionFallBackToCustom() {
        prefs.edit().putBoolean("pref_dark_mode_custom", true).commit();
        ActivityController<DisplayModeOptionsActivity> controller = openOptions();
        DisplayModeOptionsActivity options = controller.get();
        PreferenceFragment settings = (PreferenceFragment) options.getFragmentManager().findFragmentById(android.R.id.content);
        click(settings, "pref_dark_mode_sunrise_sunset");
        // The tap asks for location permission instead of switching at once, with request code
        // 234.
        assertEquals(234, shadowOf(options).getLastRequestedPermission().requestCode);

        // The permission dialog pauses the screen; its answer comes before the screen resumes.
        controller.pause();
        // Denied, as the permission dialog would answer, while the screen is paused.
        options.onRequestPermissionsResult(234, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        // On resume the screen falls back: custom is checked again, and sunrise and sunset is
        // unchecked and stored false.
        assertTrue(((CheckBoxPreference) settings.findPreference("pref_dark_mode_custom")).isChecked());
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_dark_mode_sunrise_sunset")).isChecked());
        assertFalse(prefs.getBoolean("pref_dark_mode_sunrise_sunset", true));
    }

    @Test
    public void anAlarmSwitchesTheModeAndSetsTheNextOne() {
        Calendar morning = Calendar.getInstance();
        // Today at 06:00, with the current minutes and seconds kept.
        morning.set(Calendar.HOUR_OF_DAY, 6);
        long now = System.currentTimeMillis();
        // Custom mode with light at 06:00 and the dark time set to now, so the dark alarm is
        // already due.
        prefs.edit().putBoolean("pref_dark_mode_automatic", true).putBoolean("pref_dark_mode_custom", true)
                .putLong("pref_dark_mode_light_mode_time", morning.getTimeInMillis())
                .putLong("pref_dark_mode_dark_mode_time", now).commit();
        DisplayModeAlarm.startAlarm(app, now, true);

        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the soonest alarm runs its receiver, whose work ends on the main looper.
        alarmManager.fireAlarm(alarmManager.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // The dark time has come, so the mode flips to dark.
        assertTrue(Utilities.isDarkModeOn(app));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms();
        assertEquals(2, set.size());
        // Tomorrow's 06:00 and tomorrow's dark time, however long the run took since the zone was set.
        assertEquals(morning.getTimeInMillis() + 24 * HOUR, set.get(0).getTriggerAtMs(), 60_000.0);
        assertEquals(now + 24 * HOUR, set.get(1).getTriggerAtMs(), 60_000.0);
    }

    /** From the home: the settings, then the Display mode row. */
    private DisplayMode openDisplayMode() {
        // Starts from the home so that the path goes through its settings button.
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        home.findViewById(R.id.settings_button).performClick();
        SettingsActivity root = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        click((PreferenceFragment) root.getFragmentManager().findFragmentById(android.R.id.content), "pref_dark_mode");
        return Robolectric.buildActivity(DisplayMode.class, started(root)).setup().get();
    }

    /** Display mode with automatic on, then its options row. */
    private ActivityController<DisplayModeOptionsActivity> openOptions() {
        // The options row only shows with automatic on, so it is stored before the screen opens.
        prefs.edit().putBoolean("pref_dark_mode_automatic", true).commit();
        DisplayMode displayMode = openDisplayMode();
        click(settingsOf(displayMode), "pref_dark_mode_options");
        // Returns the controller rather than the activity, so a test can pause and resume the
        // screen.
        return Robolectric.buildActivity(DisplayModeOptionsActivity.class, started(displayMode)).setup();
    }

    private static PreferenceFragment settingsOf(DisplayMode displayMode) {
        // The display mode settings sit in their own container, not in android.R.id.content.
        return (PreferenceFragment) displayMode.getFragmentManager().findFragmentById(R.id.container_dark_mode_preferences);
    }

    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // performClick with the screen runs the row's click handling as a user tap does.
        preference.performClick(fragment.getPreferenceScreen());
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void pickTime(PreferenceFragment fragment, String key, int hour) {
        click(fragment, key);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker's hour and minute before the positive button confirms them.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void locationFixAt(double latitude, double longitude) {
        // Granted here, since without it the screen cannot read the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The current time keeps the fix recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The alarms that are set, soonest first. */
    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        List<ShadowAlarmManager.ScheduledAlarm> set =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // ScheduledAlarm's own ordering compares trigger times, so sorting puts the soonest alarm
        // first.
        java.util.Collections.sort(set);
        return set;
    }
}
