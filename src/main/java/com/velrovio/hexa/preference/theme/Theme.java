/*
 * Hosts the launcher's theme settings screen, with icon background options stored as an int choice
 * from 1 to 3. On first creation the activity puts a wrapper fragment into the content view and
 * the settings fragment into R.id.preference_container. ThemeSettingsFragment loads its
 * preferences into the launcher3 preferences file and treats three checkboxes as one exclusive
 * choice. Each choice stores its number under "theme_option", unchecks the other two boxes, and
 * swaps which dependent preferences are on screen. The static helpers either clear the user's
 * custom icons and labels, or rebuild the icon cache and restart the launcher after a short delay.
 */
package com.velrovio.hexa.preference.theme;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.android.launcher3.IconCache;
import com.android.launcher3.IconsHandler;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.android.launcher3.graphics.IconShapeOverride;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

import java.io.File;

public class Theme extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on a fresh start, so fragments restored after recreation are kept rather than
		// stacked with new copies.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new ThemeWithSaveButtonFragment()).commit();
			// Transactions run in commit order, so this one runs after the content fragment above
			// is in place.
			getFragmentManager().beginTransaction().replace(R.id.preference_container, new ThemeSettingsFragment()).commit();
		}
	}
	
	@Override
	public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
	    // Builds the class named by the preference's fragment attribute, passing its extras. A
	    // DialogFragment is shown as a dialog tagged with the key. Any other fragment replaces the
	    // content and goes on the back stack, so Back returns here.
	    Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
	    if (fragment instanceof DialogFragment) {
	        ((DialogFragment) fragment).show(getFragmentManager(), pref.getKey());
	    } else {
	        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(pref.getKey()).commit();
	    }
	    // Returning true tells the caller the request was handled.
	    return true;
	}
	
	public static class ThemeSettingsFragment 
			extends CustomPrefFragmentWithoutDivider 
			implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
		
		private ActionBar actionBar;
		private Context mContext;
		private IconsHandler mIconsHandler;
		private PackageManager mPackageManager;
		private String mDefaultIconPack;
		
		/**
		 * These four references are kept from onCreate because the option methods remove them from
		 * the screen. Once removed, findPreference can no longer return them, and these fields are
		 * the only way to add them back.
		 */
		private Preference iconBackgroundColorPref;
		private Preference generateAdaptiveIconsPref;
		private Preference generatedAdaptiveBackgroundPref;
		private Preference randomColorBrightnessPref;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
			addPreferencesFromResource(R.xml.preferences_theme);
			
			actionBar = getActivity().getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			mContext = getActivity();
			
			Preference pref;
			// The shape list stays only where IconShapeOverride reports support; otherwise it is
			// dropped from the screen.
			if((pref = findPreference("pref_override_icon_shape")) != null) {
				if(IconShapeOverride.isSupported(getActivity())) {
					IconShapeOverride.handlePreferenceUi((ListPreference)pref);
				} else {
					getPreferenceScreen().removePreference(pref);
				}
			}
			
			mPackageManager = getActivity().getPackageManager();
			mDefaultIconPack = getString(R.string.default_iconpack);
			
			mIconsHandler = IconCache.getIconsHandler(getActivity().getApplicationContext());
			reloadIconPackSummary();
			// Every one of these keys must exist in preferences_theme, or
			// setOnPreferenceClickListener is called on null. Their clicks go to onPreferenceClick
			// below.
			for (String key : new String[] {"icon-packs", "pref_theme_in_settings", "pref_autotheme_enabled", "pref_generate_new_icons"}) {
				findPreference(key).setOnPreferenceClickListener(this);
			}
			
			// Captured while all four are still on the screen, before the option call below
			// removes some of them.
			iconBackgroundColorPref = getPreferenceScreen().findPreference("pref_icon_background_color");
			generateAdaptiveIconsPref = getPreferenceScreen().findPreference("pref_generate_adaptive_icons");
			generatedAdaptiveBackgroundPref = getPreferenceScreen().findPreference("pref_generated_adaptive_background");
			randomColorBrightnessPref = getPreferenceScreen().findPreference("pref_random_color_brightness");
			
			// Defaults to 1 when nothing is stored, so a fresh install opens on option1 with the
			// custom colour box checked. A stored value outside 1–3 matches no case, so no option
			// runs and all four dependent preferences stay visible.
			int iconsType = Utilities.getPrefs(getActivity()).getInt("theme_option", 1);

			switch(iconsType) {
				case 1: option1();								
					((CheckBoxPreference)getPreferenceScreen().findPreference("theme_custom_color")).setChecked(true);
					break;
				case 2: option2();
					((CheckBoxPreference)getPreferenceScreen().findPreference("theme_alternative_background")).setChecked(true);
					break;
				case 3: option3();
					((CheckBoxPreference)getPreferenceScreen().findPreference("pref_random_color")).setChecked(true);
					break;
			}
			
			getPreferenceScreen().findPreference("theme_custom_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// The box toggles before this runs; the chosen option stays checked.
					((CheckBoxPreference) preference).setChecked(true);
					option1();
					return true;
				}
			});
			
			getPreferenceScreen().findPreference("theme_alternative_background").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// The box toggles before this runs; the chosen option stays checked.
					((CheckBoxPreference) preference).setChecked(true);
					option2();
					return true;
				}
			});
			
			getPreferenceScreen().findPreference("pref_random_color").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// The box toggles before this runs; the chosen option stays checked.
					((CheckBoxPreference) preference).setChecked(true);
					option3();
					return true;
				}
			});
		}
		
		/**
		 * Option 1 commits 1 synchronously, unchecks the other two boxes, and removes the option 2
		 * and 3 extras. The null checks let removal repeat safely when an extra is already gone.
		 * Finally it adds back the background colour preference from its saved field.
		 */
		private void option1() {
			Utilities.getPrefs(getActivity()).edit().putInt("theme_option", 1).commit();
			((CheckBoxPreference)getPreferenceScreen().findPreference("theme_alternative_background")).setChecked(false);
			((CheckBoxPreference)getPreferenceScreen().findPreference("pref_random_color")).setChecked(false);

			if(getPreferenceScreen().findPreference("pref_generate_adaptive_icons") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_generate_adaptive_icons"));
			}
			if(getPreferenceScreen().findPreference("pref_generated_adaptive_background") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_generated_adaptive_background"));
			}
			if(getPreferenceScreen().findPreference("pref_random_color_brightness") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_random_color_brightness"));		
			}
			getPreferenceScreen().addPreference(iconBackgroundColorPref);	
		}
		
		/**
		 * Option 2 stores 2 and hides the colour and brightness preferences. It then adds back the
		 * two adaptive icon preferences.
		 */
		private void option2() {
			Utilities.getPrefs(getActivity()).edit().putInt("theme_option", 2).commit();
			((CheckBoxPreference)getPreferenceScreen().findPreference("theme_custom_color")).setChecked(false);
			((CheckBoxPreference)getPreferenceScreen().findPreference("pref_random_color")).setChecked(false);
			
			if(getPreferenceScreen().findPreference("pref_icon_background_color") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_icon_background_color"));
			}
			if(getPreferenceScreen().findPreference("pref_random_color_brightness") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_random_color_brightness"));
			}
			getPreferenceScreen().addPreference(generateAdaptiveIconsPref);	
			getPreferenceScreen().addPreference(generatedAdaptiveBackgroundPref);
		}
		
		/**
		 * Option 3 stores 3 and hides the colour and both adaptive preferences. Only the random
		 * colour brightness preference is added back.
		 */
		private void option3() {
			Utilities.getPrefs(getActivity()).edit().putInt("theme_option", 3).commit();
			((CheckBoxPreference)getPreferenceScreen().findPreference("theme_custom_color")).setChecked(false);
			((CheckBoxPreference)getPreferenceScreen().findPreference("theme_alternative_background")).setChecked(false);
			
			if(getPreferenceScreen().findPreference("pref_icon_background_color") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_icon_background_color"));
			}
			if(getPreferenceScreen().findPreference("pref_generate_adaptive_icons") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_generate_adaptive_icons"));
			}
			if(getPreferenceScreen().findPreference("pref_generated_adaptive_background") != null) {
				getPreferenceScreen().removePreference(getPreferenceScreen().findPreference("pref_generated_adaptive_background"));
			}
			getPreferenceScreen().addPreference(randomColorBrightnessPref);	
		}
		
		/**
		 * Sets the icon pack row's summary and icon from the package stored under "icon-packs" in
		 * the default shared preferences, which is a different file from the one set in onCreate.
		 */
		private void reloadIconPackSummary() {
			Preference pref = findPreference("icon-packs");
	        if (pref == null) {
	            return;
	        }

	        String value = mContext.getString(R.string.default_iconpack);
	        try {
	            value = mContext.getString(R.string.default_iconpack);
	            ApplicationInfo app;
	            PackageManager pm = mContext.getPackageManager();
	            // When nothing is stored, the default_iconpack string is looked up as a package
	            // name.
	            String defaultIconPack = PreferenceManager
	                    .getDefaultSharedPreferences(getActivity())
	                    .getString("icon-packs", value);
	            app = pm.getApplicationInfo(defaultIconPack, 0);
	            pref.setSummary(mContext.getPackageManager().getApplicationLabel(app));
	            pref.setIcon(mPackageManager.getApplicationIcon(app));
	        } catch (PackageManager.NameNotFoundException e) {
	            pref.setSummary(value);
	            pref.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
	        }
		}
		
		@Override
		public void onResume() {
			// Listens only while resumed. Any key change in the default preferences, not only
			// "icon-packs", reloads the summary.
			PreferenceManager.getDefaultSharedPreferences(getActivity())
	                .registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}
		
		@Override
		public void onPause() {
			super.onPause();
			PreferenceManager.getDefaultSharedPreferences(getActivity())
	                .unregisterOnSharedPreferenceChangeListener(this);
			// Closes the icon pack dialog so it does not outlive the paused screen.
			if(mIconsHandler != null) mIconsHandler.hideDialog();
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			reloadIconPackSummary();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			final String key = preference.getKey();
			switch (key) {
				
			}
			return false;
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Every branch, including unknown keys, reports the click as handled.
			final String key = preference.getKey();
			if ("icon-packs".equals(key)) {
				mIconsHandler.showDialog(getActivity());
				return true;
            } else if ("pref_theme_in_settings".equals(key)) {
				// The switch has already stored its new state in the launcher3 file, where
				// Utilities.useThemeInSettings and ThemeUtils read it.
			    updateTheme();
			    
		        return true;
			} else if ("pref_autotheme_enabled".equals(key)) {
				updateTheme();
				
			    return true;
			} else if("pref_generate_new_icons".equals(key)) {
				SharedPreferences userIconPrefs = Utilities.getUserIconPrefs(mContext);
				SharedPreferences userLablesPrefs = Utilities.getUserLablesPrefs(mContext);
				if(userIconPrefs.getAll().isEmpty() && userLablesPrefs.getAll().isEmpty()) {
					generateNewIcons(mContext);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.attention);
					builder.setMessage(R.string.clean_user_icons);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cleanUserIcons(mContext);
							generateNewIcons(mContext);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							generateNewIcons(mContext);
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
			return true;
		}
		
		/**
		 * Applies a theme change by finishing this activity and starting a new Theme activity. It
		 * also recreates the static activity reference in com.velrovio.hexa.SettingsActivity; when
		 * that reference is null, the NullPointerException is caught and printed.
		 */
		public void updateTheme() {
    		getActivity().finish();
    		startActivity(new Intent(mContext, Theme.class));
    		try {
				com.velrovio.hexa.SettingsActivity.pieSettingsActivity.recreate();
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
    	}
		
	}
	
	/**
	 * Shows an indeterminate progress dialog that the user cannot cancel, then waits 1000 ms. new
	 * Handler() binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, such as the UI thread.
	 */
	static void generateNewIcons(final Context context) {
		final ProgressDialog progressDialog = ProgressDialog.show(context, null, context.getString(R.string.state_loading), true, false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
				// The cache is cleared before the restart so icons are rebuilt under the current
				// settings.
				LauncherAppState.getInstance(context).getIconCache().clear();
				context.startActivity(new Intent(context, PieLauncherActivity.class));
				Utilities.restartLauncher(context);
			}
		}, 1000);
	}
	
	public static void cleanUserIcons(final Context context) {
		// Paths go up from the files dir to the sibling shared_prefs dir of the app's data
		// directory. The loaded preferences and the icon cache's copies are cleared as well.
		Utilities.getUserIconPrefs(context).edit().clear().commit();
		Utilities.getUserLablesPrefs(context).edit().clear().commit();
		LauncherAppState.getInstance(context).getIconCache().clearCustomInfo();
		File userIconsFile = new File(context.getFilesDir(), "../shared_prefs/customusericons.prefs.xml");
		File userLabelsFile = new File(context.getFilesDir(), "../shared_prefs/customuserlabels.prefs.xml");
		// Deletion is skipped for files that are already absent, and delete's result is not
		// checked.
		if(userIconsFile.exists()) userIconsFile.delete();
		if(userLabelsFile.exists()) userLabelsFile.delete();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The Up arrow turned on in the fragment's onCreate acts like Back.
        case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
}
