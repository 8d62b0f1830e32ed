/*
 * Runs the dark-mode schedule screen, which offers two mutually exclusive choices kept as booleans
 * in shared preferences: follow sunrise and sunset, or follow a custom pair of times. Each choice
 * first calls stopBothAlarms, then stores a light time and a dark time under the same two keys,
 * arms one alarm for each, and sets the current mode from where the time of day falls in that
 * window. The sunrise/sunset path needs a saved location. Without one, it asks for fine location
 * permission, and the activity's permission callback either fetches a location and schedules, or
 * sets the automatic-disable flag. The fragment's listener turns that flag into a switch to the
 * custom schedule.
 */
package com.velrovio.hexa.preference.dark_mode.options;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;
import com.velrovio.hexa.preference.dark_mode.DisplayMode;
import com.velrovio.hexa.preference.dark_mode.LatLng;
import com.velrovio.hexa.preference.dark_mode.TimePickerPreference;
import com.velrovio.hexa.preference.dark_mode.alarms.DisplayModeAlarm;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Hosts the options fragment and receives the location permission answer, because the fragment
 * requests permission through this activity, so the result arrives here and not in the fragment.
 */
public class DisplayModeOptionsActivity extends SettingsActivity
		implements PreferenceFragment.OnPreferenceStartFragmentCallback
{
	private static final String TAG = DisplayMode.class.getSimpleName();
	public static final boolean logOn = false;
	/**
	 * onRequestPermissionsResult matches the literal 234 in its switch, so changing this value
	 * alone would stop the answer from being handled.
	 */
	private static int PERMISSIONS_REQUEST_LOCATION = 234;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Adds the fragment only on first creation; after a configuration change the fragment
		// manager restores the existing one, and replacing it again would discard that restored
		// instance.
		if (savedInstanceState == null)
		{
			getFragmentManager().beginTransaction().replace(android.R.id.content, new DisplayModeOptionsFragment()).commit();
		}
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref)
	{
		// Builds the fragment named by the preference with its extras: a dialog fragment is shown
		// over this screen under the preference key, any other fragment replaces the content and
		// is pushed on the back stack under that key, so Back returns here.
		Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
		if (fragment instanceof DialogFragment)
			((DialogFragment)fragment).show(this.getFragmentManager(), pref.getKey());
		else
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(pref.getKey()).commit();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The up arrow, which the fragment enables, acts like Back: it pops a pushed
			// sub-screen or else closes the activity.
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Wires the two schedule checkboxes and the two time pickers, keeps the custom-times category
	 * visible only while the custom schedule is chosen, and listens for the fallback flag while
	 * resumed.
	 */
	public static class DisplayModeOptionsFragment extends CustomPrefFragmentWithoutDivider
			implements Preference.OnPreferenceClickListener
	{
		private ActionBar actionBar;
		private Context mContext;
		/**
		 * Created in onCreate, registered in onResume and unregistered in onPause, so it only
		 * hears changes made while the screen is in front.
		 */
		private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);

			// getView is only non-null from this callback on, so the divider is removed here and
			// not in onCreate.
			ListView lv = getView().findViewById(android.R.id.list);
			lv.setDivider(null);
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Must run before addPreferencesFromResource so that the inflated checkboxes and
			// pickers save to the file named here rather than to the default preferences file.
			getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");

			addPreferencesFromResource(R.xml.preferences_dark_mode_options);

			actionBar = this.getActivity().getActionBar();
			actionBar.setTitle(R.string.dark_mode_options);
			actionBar.setDisplayHomeAsUpEnabled(true);

			mContext = this.getActivity();

			final CheckBoxPreference onSunriseSunset = (CheckBoxPreference) findPreference("pref_dark_mode_sunrise_sunset");
			final CheckBoxPreference onCustomSchedule = (CheckBoxPreference) findPreference("pref_dark_mode_custom");
			final PreferenceCategory setCustomSchedule = (PreferenceCategory) findPreference("pref_dark_mode_set_custom");
			final TimePickerPreference lightMode = (TimePickerPreference) findPreference("pref_dark_mode_light_mode_time");
			final TimePickerPreference darkMode = (TimePickerPreference) findPreference("pref_dark_mode_dark_mode_time");

			// Removing the category detaches it from the screen, but the final local still holds
			// it, so the click handlers below can add it back later.
			if (Utilities.getPrefs(mContext).getBoolean("pref_dark_mode_custom", false) == true)
			{
				getPreferenceScreen().addPreference(setCustomSchedule);
			}
			else
			{
				getPreferenceScreen().removePreference(setCustomSchedule);
			}

			if (lightMode != null)
			{
				// A new light time re-arms the light alarm at once; newValue must arrive as a
				// Long, since unboxing any other type throws ClassCastException, and returning
				// true lets the picker save the value.
				lightMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
				{
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						DisplayModeAlarm.startAlarm(mContext.getApplicationContext(), (long) newValue, false);
						return true;
					}
				});
			}

			if (darkMode != null)
			{
				darkMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
				{
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue)
					{
						// Same as the light picker, but the true flag arms the dark alarm,
						// matching the flag order used in scheduleAutomaticDarkMode.
						DisplayModeAlarm.startAlarm(mContext.getApplicationContext(), (long) newValue, true);
						return true;
					}
				});
			}

			onSunriseSunset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					DisplayMode.DisplayModeSettingsFragment.stopBothAlarms(mContext);
					//Sunrise & sunset
					Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_sunrise_sunset", true).apply();

					Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_custom", false).apply();

					onSunriseSunset.setChecked(true);
					onCustomSchedule.setChecked(false);

					getPreferenceScreen().removePreference(setCustomSchedule);

					// A saved location of exactly 0,0 counts as no location, so the permission and
					// location lookup run; any other saved location is reused without asking.
					if (Utilities.getLastLocation(mContext).getLatitude() == 0 &&
							Utilities.getLastLocation(mContext).getLongitude() == 0)
					{
						checkLocationPermission();
					}
					else
					{
						scheduleAutomaticDarkMode(mContext);
					}

					return true;
				}
			});

			onCustomSchedule.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
			{
				@Override
				public boolean onPreferenceClick(Preference preference)
				{
					DisplayMode.DisplayModeSettingsFragment.stopBothAlarms(mContext);
					//Custom
					Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_custom", true).apply();

					Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_sunrise_sunset", false).apply();

					onCustomSchedule.setChecked(true);
					onSunriseSunset.setChecked(false);

					getPreferenceScreen().addPreference(setCustomSchedule);

					// Arms alarms from whatever times the pickers last stored; a time never set
					// reads back as 0.
					scheduleCustomDarkMode(mContext);

					return true;
				}
			});

			// Set by scheduleAutomaticDarkMode and by a denied permission when sunrise/sunset
			// cannot be used; the screen then falls back to the custom schedule. It reacts while
			// the fragment is resumed, and onResume applies a fallback set while it was paused.
			onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener()
			{
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
				{
					Log.d(TAG, "onSharedPreferenceChanged: " + key);
					// Only the fallback key is handled; clearing the flag first keeps onResume
					// from replaying the same fallback again later.
					switch (key)
					{
						case "pref_dark_mode_automatic_disable":
							Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_automatic_disable", false).apply();

							Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_custom", true).apply();

							Utilities.getPrefs(mContext).edit().putBoolean("pref_dark_mode_sunrise_sunset", false).apply();

							onCustomSchedule.setChecked(true);
							onSunriseSunset.setChecked(false);
							break;
					}
				}
			};
		}

		@Override
		public void onResume()
		{
			super.onResume();

			Utilities.getPrefs(this.getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
			// The permission dialog pauses this screen, so its answer may have asked for the
			// fallback while nothing listened.
			if (Utilities.getPrefs(this.getActivity()).getBoolean("pref_dark_mode_automatic_disable", false))
			{
				// Feeding the current preferences and key to the listener by hand runs the same
				// fallback as a live change would.
				onSharedPreferenceChangeListener.onSharedPreferenceChanged(Utilities.getPrefs(this.getActivity()), "pref_dark_mode_automatic_disable");
			}

			// Brings both the system UI mode and the AppCompat default in line with the saved mode
			// each time the screen returns, whatever changed it while the screen was hidden.
			UiModeManager uiManager = ((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE));
			if (Utilities.isDarkModeOn(getActivity()))
			{
				uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
			}
			else
			{
				uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
			}
		}

		@Override
		public void onPause()
		{
			super.onPause();

			// Matches the registration in onResume; changes made while paused are missed here,
			// which is why onResume checks the flag directly.
			Utilities.getPrefs(this.getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
		}

		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			return false;
		}

		/**
		 * Without the permission it asks through the activity, whose onRequestPermissionsResult
		 * continues the flow; with it already granted it goes straight to the location lookup.
		 */
		public void checkLocationPermission()
		{
			if (!(ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
			{
				ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_LOCATION);
			}
			else
			{
				getCurrentLocationAndSetupAlarm(mContext.getApplicationContext());
			}
		}
	}

	/**
	 * First applies the mode from previously stored times, then saves the newest last-known
	 * location from the enabled providers, or asks the fused client when none has one. The fused
	 * answer arrives asynchronously, so the final scheduling reads whatever location is saved at
	 * that moment, and with 0,0 it sets the fallback flag.
	 */
	public static void getCurrentLocationAndSetupAlarm(final Context context)
	{
		updateDisplayModeAccordingToDayTimeAndSavedSunriseSunset(context);

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		Location bestLocation = null;

		for (String provider : lm.getProviders(true))
		{
			Location loc = lm.getLastKnownLocation(provider);
			// The first provider's value is taken even when null; a later non-null location
			// replaces it only if it is newer. For example, a GPS fix at 10:00 and a network fix
			// at 10:05 leave the network fix chosen.
			if (bestLocation == null || (loc != null && loc.getTime() > bestLocation.getTime()))
			{
				bestLocation = loc;
			}
		}

		if (bestLocation != null)
		{
			Log.d(TAG, "getLatLngMostRecent(): " + bestLocation.getLatitude() + ", " + bestLocation.getLongitude());
			saveLastLocation(bestLocation, context);
		}
		else
		{
			FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
			mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>()
			{
				@Override
				public void onSuccess(Location location)
				{
					if (location != null)
					{
						saveLastLocation(location, context);
					}
				}
			});
		}

		scheduleAutomaticDarkMode(context);
	}

	private static void saveLastLocation(Location location, Context context)
	{
		if (location != null)
		{
			LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
			Utilities.setLastLocation(context, latLng);
		}
	}

	/**
	 * Treats 0,0 as unknown, sets the fallback flag and arms nothing. Otherwise it computes
	 * today's official sunrise and sunset for the saved point in the device's default time zone,
	 * stores them as the light and dark times, arms the light alarm (false) and the dark alarm
	 * (true), then sets the mode for now.
	 */
	public static void scheduleAutomaticDarkMode(final Context context)
	{
		LatLng lastLocation = Utilities.getLastLocation(context);
		//Schedule the sunset and sunrise
		if(lastLocation.getLatitude() == 0 && lastLocation.getLongitude() == 0) {
			Utilities.getPrefs(context).edit().putBoolean("pref_dark_mode_automatic_disable", true).apply();
			return;
		}

		SunriseSunsetCalculator calculator = new SunriseSunsetCalculator(new com.luckycatlabs.sunrisesunset.dto.Location(lastLocation.getLatitude(), lastLocation.getLongitude()), TimeZone.getDefault());

		calculator.getOfficialSunriseForDate(Calendar.getInstance());
		long sunriseMillis = calculator.getOfficialSunriseCalendarForDate(Calendar.getInstance()).getTimeInMillis();

		calculator.getOfficialSunsetForDate(Calendar.getInstance());
		long sunsetMillis = calculator.getOfficialSunsetCalendarForDate(Calendar.getInstance()).getTimeInMillis();

		Utilities.getPrefs(context).edit().putLong("pref_dark_mode_light_mode_time", sunriseMillis).apply();
		Utilities.getPrefs(context).edit().putLong("pref_dark_mode_dark_mode_time", sunsetMillis).apply();

		Utilities.getPrefs(context).edit().putLong("pref_dark_mode_light_mode_time", sunriseMillis).apply();
		Utilities.getPrefs(context).edit().putLong("pref_dark_mode_dark_mode_time", sunsetMillis).apply();

		DisplayModeAlarm.startAlarm(context, sunriseMillis, false);

		DisplayModeAlarm.startAlarm(context, sunsetMillis, true);

		updateDisplayModeAccordingToDayTime(context);
	}

	public static void scheduleCustomDarkMode(final Context context)
	{
		// Reads both times with 0 as the default; updateDisplayModeAccordingToDayTime then changes
		// nothing unless both are non-zero.
		DisplayModeAlarm.startAlarm(context.getApplicationContext(), Utilities.getPrefs(context.getApplicationContext()).getLong("pref_dark_mode_light_mode_time", 0), false);

		DisplayModeAlarm.startAlarm(context.getApplicationContext(), Utilities.getPrefs(context.getApplicationContext()).getLong("pref_dark_mode_dark_mode_time", 0), true);

		updateDisplayModeAccordingToDayTime(context);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// Only this request code is handled, and the inner check requires the same value
			// again.
			case 234:
				if (requestCode == PERMISSIONS_REQUEST_LOCATION)
				{
					// An empty result array, as when the request is interrupted, leaves the flag
					// and alarms untouched.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						getCurrentLocationAndSetupAlarm(getApplicationContext());
					}
					else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
					{
						// Setting the flag makes the fragment switch to the custom schedule,
						// either at once through its listener or on its next onResume.
						Utilities.getPrefs(getApplicationContext()).edit().putBoolean("pref_dark_mode_automatic_disable", true).apply();

						// From API 23, a denial where no rationale should be shown means the user
						// chose not to be asked again, so only the system settings page can grant
						// the permission now.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0]))
						{
							neverAskAgainChoosed();
						}
					}
				}
				break;
		}
	}

	/**
	 * Shows an explanation whose single button opens this app's details page in system settings,
	 * where the permission can be granted by hand.
	 */
	private void neverAskAgainChoosed()
	{
		//We're in trouble. The user clicked on "Never ask again" and we don't have the necessary permissions
		//Get access to settings page to the permissions

		new AlertDialog.Builder(this)
				.setTitle(R.string.dark_mode_permission_error)
				.setMessage(R.string.dark_mode_permission_error_text)
				.setPositiveButton(R.string.dark_mode_got_it, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// A package URI built from this app's package name selects which app's
						// details page settings opens.
						Uri uri = Uri.fromParts("package", DisplayModeOptionsActivity.this.getPackageName(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				})
				.create().show();
	}

	/**
	 * Light mode holds from the light time up to, but not including, the dark time, compared by
	 * time of day only; if either stored time is 0, the mode is left as it is.
	 */
	private static void updateDisplayModeAccordingToDayTime(Context context)
	{
		long current = System.currentTimeMillis();
		long light = Utilities.getPrefs(context).getLong("pref_dark_mode_light_mode_time", 0);
		long dark = Utilities.getPrefs(context).getLong("pref_dark_mode_dark_mode_time", 0);

		//Need to check the hours and minutes only, so we take out the date out of the equation
		if (light != 0 && dark != 0)
		{
			if (compareHrsAndMintsOnlyIsTimeBetween(new Date(light), new Date(current), new Date(dark)))
			{
				lightModeOn(context);
			}
			else
			{
				darkModeOn(context);
			}
		}
	}

	/**
	 * Same rule as updateDisplayModeAccordingToDayTime; it runs before the location lookup, so the
	 * mode follows the sunrise and sunset saved last time.
	 */
	private static void updateDisplayModeAccordingToDayTimeAndSavedSunriseSunset(Context context)
	{
		long current = System.currentTimeMillis();
		long light = Utilities.getPrefs(context).getLong("pref_dark_mode_light_mode_time", 0);
		long dark = Utilities.getPrefs(context).getLong("pref_dark_mode_dark_mode_time", 0);

		//Need to check the hours and minutes only, so we take out the date out of the equation
		if (light != 0 && dark != 0)
		{
			if (compareHrsAndMintsOnlyIsTimeBetween(new Date(light), new Date(current), new Date(dark)))
			{
				lightModeOn(context);
			}
			else
			{
				darkModeOn(context);
			}
		}
	}

	/**
	 * Converts each time to minutes since midnight in the default time zone. For example, a start
	 * of 06:30 is 390 and an end of 19:45 is 1185, so an actual time of 12:00 (720) returns true.
	 * With a start of 20:00 and an end of 06:00, no time satisfies both tests, so the result is
	 * false.
	 */
	private static boolean compareHrsAndMintsOnlyIsTimeBetween(Date startTime, Date actualTime, Date endTime)
	{
		Calendar start = Calendar.getInstance();
		start.setTime(startTime);

		Calendar actual = Calendar.getInstance();
		actual.setTime(actualTime);

		Calendar end = Calendar.getInstance();
		end.setTime(endTime);

		int startHoursInMinutes = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
		int actualHoursInMinutes = actual.get(Calendar.HOUR_OF_DAY) * 60 + actual.get(Calendar.MINUTE);
		int endHoursInMinutes = end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE);

		if (startHoursInMinutes <= actualHoursInMinutes && actualHoursInMinutes < endHoursInMinutes)
		{
			return true;
		}

		return false;
	}

	/**
	 * Acts only when dark mode is currently saved, so repeated calls during the light window
	 * change nothing.
	 */
	private static void lightModeOn(Context context)
	{
		if (Utilities.isDarkModeOn(context))
		{
			Utilities.setLightModeOn(context);

			UiModeManager uiManager = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE));
			uiManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
		}
	}

	/**
	 * Mirror of lightModeOn: acts only when light mode is currently saved, then switches the
	 * saved, system and AppCompat modes to night.
	 */
	private static void darkModeOn(Context context)
	{
		if (!Utilities.isDarkModeOn(context))
		{
			Utilities.setDarkModeOn(context);

			UiModeManager uiManager = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE));
			uiManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		}
	}
}
