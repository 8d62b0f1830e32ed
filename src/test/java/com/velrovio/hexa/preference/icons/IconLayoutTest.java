/*
 * Uses SettingsRows to open the icon layout screens from root settings that have three apps
 * installed, tapping rows in the settings ListView as a user does. The tests check that an "all"
 * value is copied to the home, drawer and folder keys, that the labels switch stays locked unless
 * BillingStub reports premium and then hides the label rows, that the sectioned screen swaps its
 * rows and preview fragment per section, and that the badging row leads to the notification
 * listener settings after a confirmation dialog.
 */
package com.velrovio.hexa.preference.icons;

import static com.velrovio.hexa.preference.SettingsRows.open;
import static com.velrovio.hexa.preference.SettingsRows.rootSettingsWithApps;
import static com.velrovio.hexa.preference.SettingsRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.billing.BillingStub;
import com.velrovio.hexa.preference.icons.fragments.IconsAppDrawerPreview;
import com.velrovio.hexa.preference.icons.fragments.IconsQuickSettingsPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The icon layout screens and the notification badging row. */
@RunWith(RobolectricTestRunner.class)
public class IconLayoutTest {

    @Test
    public void allValuesAreCopiedToHomeDrawerAndFoldersWhilePremiumRowsStayLocked() {
        IconLayoutActivity icons = open(rootSettingsWithApps(), "icon_layout", IconLayoutActivity.class);
        PreferenceFragment settings = (PreferenceFragment) icons.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // Without premium the all-labels switch is disabled, while the size row stays usable.
        assertFalse(settings.findPreference("pref_desktop_show_labels_all").isEnabled());
        assertTrue(settings.findPreference("pref_icon_size_home_all").isEnabled());

        SharedPreferences prefs = Utilities.getPrefs(icons);
        // The copy to each area's key follows from this write alone, with no row tapped.
        prefs.edit().putFloat("pref_icon_size_home_all", 1.3f).apply();
        for (String area : new String[] {"home", "drawer", "folder"}) {
            assertEquals(1.3f, prefs.getFloat("pref_icon_size_" + area, 0f), 0f);
        }
        // Folder labels read as on here.
        assertTrue(prefs.getBoolean("pref_folder_show_labels", false));
    }

    @Test
    public void paidLabelsSwitchHidesAndShowsTheLabelRows() {
        // Premium is static state, so it is set back to false in finally for the tests that
        // follow.
        BillingStub.setPremiumForTest(true);
        try {
            IconLayoutActivity icons = open(rootSettingsWithApps(), "icon_layout", IconLayoutActivity.class);
            PreferenceFragment settings = (PreferenceFragment) icons.getFragmentManager()
                    .findFragmentById(android.R.id.content);
            // Turning labels off removes the text size row and stores false for the drawer labels.
            tap(icons, "pref_desktop_show_labels_all");
            assertNull(settings.findPreference("pref_text_size_home_all"));
            assertFalse(Utilities.getPrefs(icons).getBoolean("pref_drawer_show_labels", true));
            tap(icons, "pref_desktop_show_labels_all");
            assertNotNull(settings.findPreference("pref_text_size_home_all"));
        } finally {
            BillingStub.setPremiumForTest(false);
        }
    }

    @Test
    public void sectionsShowTheirPreviewAndTheQuickOneCopiesAllValues() {
        IconLayoutActivityExp icons = open(rootSettingsWithApps(), "icon_layout_exp", IconLayoutActivityExp.class);
        PreferenceFragment settings = (PreferenceFragment) icons.getFragmentManager()
                .findFragmentById(R.id.container_icon_preferences);
        // Section rows appear only once their section is tapped.
        assertNull(settings.findPreference("pref_icon_size_drawer"));

        // Stored before the tap, so the drawer preview built for the section reads the 1.5 scale.
        Utilities.getPrefs(icons).edit().putFloat("pref_icon_size_drawer", 1.5f).apply();
        tap(icons, "exp_pref_icons_app_drawer");
        assertNotNull(settings.findPreference("pref_icon_size_drawer"));
        assertTrue(icons.getFragmentManager().findFragmentById(R.id.container_icon_preview)
                instanceof IconsAppDrawerPreview);
        ViewGroup row = icons.findViewById(R.id.preview_app_drawer_icons);
        BubbleTextViewForPreview icon = (BubbleTextViewForPreview) row.getChildAt(0);
        // The first preview icon is Clock, the first of the installed apps.
        assertEquals("Clock", icon.getText().toString());
        // The expected size is 48 dp times density times the scale: at density 1 that is
        // round(72.0) = 72 px.
        assertEquals(Math.round(48 * icons.getResources().getDisplayMetrics().density * 1.5f), icon.getIconSize());

        tap(icons, "exp_pref_quick_icons_settings");
        // Switching to the quick section removes the drawer rows again.
        assertNull(settings.findPreference("pref_icon_size_drawer"));
        assertTrue(icons.getFragmentManager().findFragmentById(R.id.container_icon_preview)
                instanceof IconsQuickSettingsPreview);
        // Setting two lines for all copies the value to the drawer key, and the quick preview's
        // first icon then allows 2 lines.
        Utilities.getPrefs(icons).edit().putBoolean("pref_home_label_two_lines_all", true).apply();
        assertTrue(Utilities.getPrefs(icons).getBoolean("pref_drawer_label_two_lines", false));
        ViewGroup quick = icons.findViewById(R.id.preview_quick_icons);
        assertEquals(2, ((BubbleTextViewForPreview) quick.getChildAt(0)).getMaxLines());
    }

    @Test
    public void badgingRowAsksForNotificationAccessAndOpensTheListenerSettings() {
        IconLayoutActivity icons = open(rootSettingsWithApps(), "icon_layout", IconLayoutActivity.class);
        Notifications notifications = open(icons, "notifications", Notifications.class);
        PreferenceFragment settings = (PreferenceFragment) notifications.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // With no notification access granted, the badging row's summary says so.
        assertEquals(notifications.getString(R.string.title_missing_notification_access_en),
                settings.findPreference("pref_icon_badging").getSummary());

        tap(notifications, "pref_icon_badging");
        // The confirmation is a DialogFragment found by its tag.
        DialogFragment confirmation = (DialogFragment) notifications.getFragmentManager()
                .findFragmentByTag("notification_access");
        ((AlertDialog) confirmation.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts the system screen for notification listener access.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(notifications).getNextStartedActivity().getAction());
    }
}
