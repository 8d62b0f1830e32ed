/*
 * Robolectric tests of the theme settings: openTheme builds the root SettingsActivity, clicks its
 * theme row, and starts Theme from the recorded intent, keeping that activity in the theme field
 * for later checks on finishing and started intents. Each test then clicks preferences by key
 * through click, which drains the main looper so posted work completes. The tests check values
 * written to the app's shared preferences, which preferences appear or vanish, dialogs read
 * through ShadowAlertDialog, and activities started. When a test needs an installed icon pack, it
 * adds one to the package manager through ShadowPackageManager first.
 */
package com.velrovio.hexa.preference.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** The theme screen, opened from its row in the root settings. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    /**
     * The application context is the one the screen under test writes through, so the preferences
     * read here are the ones it stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openTheme; it stays null until that has run.
     */
    private Theme theme;

    @Test
    public void rootRowOpensTheListInTheSaveButtonFragment() {
        Theme.ThemeSettingsFragment fragment = openTheme();
        // The content slot holds ThemeWithSaveButtonFragment, while the preference list itself is
        // looked up under preference_container.
        assertTrue(theme.getFragmentManager().findFragmentById(android.R.id.content)
                instanceof ThemeWithSaveButtonFragment);
        assertNotNull(fragment.findPreference("pref_generate_new_icons"));
    }

    @Test
    public void optionStoresItsNumberShowsItsRowsAndStaysChecked() {
        Theme.ThemeSettingsFragment fragment = openTheme();
        assertNotNull(fragment.findPreference("pref_icon_background_color"));
        // Clicking the same option twice checks that a second click does not clear it:
        // theme_option stays 2 and the box stays checked.
        click(fragment, "theme_alternative_background");
        click(fragment, "theme_alternative_background");

        assertEquals(2, Utilities.getPrefs(context).getInt("theme_option", 0));
        assertTrue(((CheckBoxPreference) fragment.findPreference("theme_alternative_background")).isChecked());
        // Choosing the alternative background removes the background colour row and adds the
        // adaptive icons row.
        assertNull(fragment.findPreference("pref_icon_background_color"));
        assertNotNull(fragment.findPreference("pref_generate_adaptive_icons"));
    }

    @Test
    public void pickedIconPackIsStoredAndSummarised() {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        // An activity in a made-up package with a label and an intent filter for
        // org.adw.launcher.THEMES is added so the icon pack list can find it.
        ComponentName pack = new ComponentName("org.example.pack", "org.example.pack.Main");
        ActivityInfo activity = packageManager.addActivityIfNotPresent(pack);
        activity.applicationInfo.nonLocalizedLabel = "Example Pack";
        packageManager.addOrUpdateActivity(activity);
        packageManager.addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));

        Theme.ThemeSettingsFragment fragment = openTheme();
        assertEquals("Default", fragment.findPreference("icon-packs").getSummary().toString());
        click(fragment, "icon-packs");
        // Item 1 of the dialog list is expected to be the added pack; idling lets the choice's
        // posted work finish before the stored value is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // The choice is stored under icon-packs in the default shared preferences as the package
        // name, while the summary shows the application label.
        assertEquals("org.example.pack", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("icon-packs", null));
        assertEquals("Example Pack", fragment.findPreference("icon-packs").getSummary().toString());
    }

    @Test
    public void themeInSettingsIsStoredForItsReadersAndReopensTheScreens() {
        Theme.ThemeSettingsFragment fragment = openTheme();
        click(fragment, "pref_theme_in_settings");

        // Turning the option on stores it, finishes Theme and starts Theme again, so the screen
        // reopens under the new setting.
        assertTrue(Utilities.useThemeInSettings(context));
        assertTrue(theme.isFinishing());
        assertEquals(Theme.class.getName(),
                shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void regenerateCleansUserIconsThenRestartsTheHome() {
        // One user icon entry is stored first so the test can see that regenerating empties the
        // user icon preferences.
        Utilities.getUserIconPrefs(context).edit().putString("org.example/.Main", "icon").commit();
        Theme.ThemeSettingsFragment fragment = openTheme();
        click(fragment, "pref_generate_new_icons");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idleFor moves the looper clock two seconds ahead, running delayed tasks posted after the
        // confirm button that a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(Utilities.getUserIconPrefs(context).getAll().isEmpty());
        // Newest first: the home restarts after PieLauncherActivity is started.
        assertTrue(shadowOf(theme).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The second pop returns the older intent, the one that started PieLauncherActivity.
        assertEquals(PieLauncherActivity.class.getName(),
                shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backgroundColourIsPickedFromTheSwatches() {
        Theme.ThemeSettingsFragment fragment = openTheme();
        click(fragment, "pref_icon_background_color");
        RecyclerView swatches = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Measuring and laying out the dialog's RecyclerView creates its swatch children; child 2
        // is the third swatch.
        swatches.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 600, 400);
        swatches.getChildAt(2).performClick();

        // The picked swatch's ARGB value is stored under pref_icon_background_color in
        // Utilities.getPrefs.
        assertEquals(0xFFE53935, Utilities.getPrefs(context).getInt("pref_icon_background_color", 0));
    }

    private Theme.ThemeSettingsFragment openTheme() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        click(root, "pref_theme_screen");
        Intent started = shadowOf(settings).getNextStartedActivity();
        theme = Robolectric.buildActivity(Theme.class, started).setup().get();
        // The cast fails if the container holds a fragment of another type.
        return (Theme.ThemeSettingsFragment) theme.getFragmentManager()
                .findFragmentById(com.velrovio.hexa.R.id.preference_container);
    }

    /**
     * findPreference returns null for a key that is not in the fragment's hierarchy, so the next
     * line then throws NullPointerException.
     */
    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
