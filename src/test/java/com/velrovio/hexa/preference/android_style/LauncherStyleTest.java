/*
 * Drives the launcher style screen through Robolectric. Each test opens the root SettingsActivity,
 * follows its quick settings row into QuickSettings, then follows the launcher style row into
 * QuickSettingLauncherStyle, building each screen from the intent that the previous row's click
 * returns. One test checks that picking a style unchecks the checked one, stores its number and
 * swaps the preview picture. The other applies the style through the menu and its confirm dialog,
 * then checks the written prefs, that QuickSettings finishes, and the two starts that follow.
 */
package com.velrovio.hexa.preference.android_style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.velrovio.hexa.PreferenceRows.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The launcher style screen, reached from the root settings through the quick settings. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStyleTest {

    @Test
    public void pickingAStyleStoresItAndShowsItsPicture() {
        // With no stored style, p9 is the checked row when the screen opens.
        QuickSettingLauncherStyle style = openStyleScreen();
        PreferenceFragment fragment = fragment(style);
        CheckBoxPreference p9 = (CheckBoxPreference) fragment.findPreference("pref_quick_settings_style_p9");
        assertTrue(p9.isChecked());
        // Unpaid: the Android 6 style can't be picked.
        assertFalse(fragment.findPreference("pref_quick_settings_style_p6").isEnabled());

        click(fragment, "pref_quick_settings_style_p8");

        // The style rows act as one choice: checking p8 unchecks the very p9 instance read before
        // the click.
        assertFalse(p9.isChecked());
        // The stored preview value is the style number, 8 here; the default 0 would mean nothing
        // was written.
        assertEquals(8, Utilities.getPrefs(style).getInt("pref_quick_settings_style_preview_value", 0));
        // getCreatedFromResId tells which resource the preview ImageView's drawable was loaded
        // from, so this checks that the picture follows the pick.
        assertEquals(R.drawable.stylea8, shadowOf(((android.widget.ImageView) style.findViewById(
                R.id.preview_laucher_style)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void applyWritesTheStyleAndRestartsTheHome() {
        QuickSettingLauncherStyle style = openStyleScreen();
        // Read before applying, because the test later checks that this QuickSettings, built
        // inside openStyleScreen, is finishing.
        QuickSettings quick = QuickSettings.myInstance;
        click(fragment(style), "pref_quick_settings_style_p8");
        // The menu item only opens a confirm dialog; nothing is written until its positive button
        // is pressed.
        shadowOf(style).clickMenuItem(R.id.settings_quick_settings_icon);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle runs work already posted; moving the clock 200 ms then runs work posted
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        SharedPreferences prefs = Utilities.getPrefs(style);
        // Applying style 8 writes the dock, dock alpha, drawer search bar and widget width prefs
        // checked here.
        assertTrue(prefs.getBoolean("pref_pdock", false));
        assertEquals(80, prefs.getInt("pref_dock_alpha", 0));
        assertEquals("1", prefs.getString("pref_search_bar_style_in_drawer", null));
        assertTrue(prefs.getBoolean("pref_full_width_widgets", false));
        assertTrue(quick.isFinishing());
        // The newest start first: the home's restart, after PieLauncherActivity.
        assertTrue(shadowOf(style).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // getNextStartedActivity takes the newest start first, so this second call reads the
        // earlier start.
        assertEquals(PieLauncherActivity.class.getName(),
                shadowOf(style).getNextStartedActivity().getComponent().getClassName());
    }

    /** Root settings, then its quick settings row, then the launcher style row. */
    private static QuickSettingLauncherStyle openStyleScreen() {
        SettingsActivity root = Robolectric.setupActivity(SettingsActivity.class);
        Intent intent = click(fragment(root), "quick_settings");
        QuickSettings quick = Robolectric.buildActivity(QuickSettings.class, intent).setup().get();
        // QuickSettings.myInstance must point at the activity just built; the apply test relies on
        // it.
        assertEquals(quick, QuickSettings.myInstance);
        Intent styleIntent = click(fragment(quick), "launcher_style");
        return Robolectric.buildActivity(QuickSettingLauncherStyle.class, styleIntent).setup().get();
    }

    /**
     * The preference list is the fragment attached to android.R.id.content; the cast fails if
     * another fragment type sits there.
     */
    static PreferenceFragment fragment(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
