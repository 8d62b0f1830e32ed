/*
 * Drives the home screen layout settings under Robolectric. Each test opens the layout screen from
 * the root settings with apps present, expands one section by tapping its key, opens that
 * section's sub-screen and then checks either the preference list or the preview pane. The private
 * helpers find the preference fragment and the preview fragment by their container ids, so each
 * assertion reads the fragments as they stand after the last tap. Values written straight into
 * shared preferences are expected to reach the preview with no further tap.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen;

import static com.velrovio.hexa.preference.SettingsRows.open;
import static com.velrovio.hexa.preference.SettingsRows.rootSettingsWithApps;
import static com.velrovio.hexa.preference.SettingsRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.google.android.apps.nexuslauncher.smartspace.SmartspaceController;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenAtAGlancePreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenGridPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.homescreen.fragments.HomeScreenMainPreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen settings and their previews. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenSettingsTest {

    @Test
    public void aSectionExpandsAloneAndSwapsThePreview() {
        HomeScreenLayoutActivity layout = openLayout();
        tap(layout, "exp_pref_homescreen_main");
        // Expanding the main section puts its preview fragment into the preview container. Index 3
        // is the fourth preview icon, which is expected to read Maps.
        assertTrue(preview(layout) instanceof HomeScreenMainPreviewFragment);
        BubbleTextViewForPreview icon = (BubbleTextViewForPreview)
                ((ViewGroup) layout.findViewById(R.id.preview_icons)).getChildAt(3);
        assertEquals("Maps", icon.getText().toString());

        tap(layout, "exp_pref_homescreen_grid");
        assertTrue(preview(layout) instanceof HomeScreenGridPreviewFragment);
        // Expanding the grid section collapses the main one: the open section holds one row and
        // the collapsed one holds none. Only one section is open at a time.
        assertEquals(1, section(layout, "exp_pref_homescreen_grid").getPreferenceCount());
        assertEquals(0, section(layout, "exp_pref_homescreen_main").getPreferenceCount());

        tap(layout, "exp_pref_homescreen_scrolling");
        // The scrolling section has no preview, so the container is emptied rather than keeping
        // the grid preview.
        assertNull(preview(layout));
    }

    @Test
    public void customGridShowsItsListsAndThePreviewFollowsTheCounts() {
        HomeScreenLayoutActivity layout = openLayout();
        tap(layout, "exp_pref_homescreen_grid");
        HomeScreenGridAndPadding grid = open(layout, "home_grid_and_padding", HomeScreenGridAndPadding.class);
        // The sub-screen starts on the default grid, so the row and column lists are absent.
        assertNull(settings(grid).findPreference("pref_home_num_rows"));

        // Choosing a custom size adds the lists to the screen.
        tap(grid, "pref_change_grid_size");
        assertNotNull(settings(grid).findPreference("pref_home_num_rows"));
        // Expanding the grid section on this screen mounts the preview that the row checks below
        // read.
        tap(grid, "exp_pref_homescreen_grid");
        // Rows and columns are stored as strings. With 3 rows and 4 columns, the preview rebuilds
        // to 3 row views holding 4 icons each.
        Utilities.getPrefs(grid).edit().putString("pref_home_num_rows", "3")
                .putString("pref_home_num_columns", "4").apply();
        ViewGroup rows = grid.findViewById(R.id.preview_icons);
        assertEquals(3, rows.getChildCount());
        assertEquals(4, ((ViewGroup) rows.getChildAt(0)).getChildCount());

        // Going back to the default size removes the lists again, and the row count then reads
        // back as 5.
        tap(grid, "pref_change_grid_size_default");
        assertNull(settings(grid).findPreference("pref_home_num_rows"));
        assertEquals(5, Utilities.getAmountOfHomeScreenRows(grid));
    }

    @Test
    public void labelsSwitchHidesAndShowsTheLabelRows() {
        HomeScreenLayoutActivity layout = openLayout();
        tap(layout, "exp_pref_homescreen_main");
        HomeScreenIcons icons = open(layout, "home_icons", HomeScreenIcons.class);
        // The first tap turns labels off and removes every row listed in showHideKeys. The second
        // tap brings them all back.
        tap(icons, "pref_desktop_show_labels");
        for (String key : HomeScreenIcons.HomescreenSettingsFragment.showHideKeys) {
            assertNull(settings(icons).findPreference(key));
        }
        tap(icons, "pref_desktop_show_labels");
        for (String key : HomeScreenIcons.HomescreenSettingsFragment.showHideKeys) {
            assertNotNull(settings(icons).findPreference(key));
        }
    }

    @Test
    public void stillWallpaperHidesReverseScrolling() {
        HomeScreenLayoutActivity layout = openLayout();
        tap(layout, "exp_pref_homescreen_scrolling");
        HomeScreenAnimations animations = open(layout, "home_animations", HomeScreenAnimations.class);
        assertNotNull(settings(animations).findPreference("pref_reverse_wallpaper_scrolling"));
        // The wallpaper scroll switch defaults to true. One tap stores false and drops the reverse
        // scrolling row.
        tap(animations, "pref_wallpaper_scroll");
        assertNull(settings(animations).findPreference("pref_reverse_wallpaper_scrolling"));
        assertFalse(Utilities.getPrefs(animations).getBoolean("pref_wallpaper_scroll", true));
    }

    @Test
    public void atAGlanceSwitchHidesCustomizingAndTheStyleShowsInThePreview() {
        HomeScreenLayoutActivity layout = openLayout();
        tap(layout, "exp_pref_homescreen_at_a_glance");
        HomeScreenWidgetsAtGlance glance = open(layout, "home_at_a_glance", HomeScreenWidgetsAtGlance.class);
        // Disabling smartspace hides the customize row. The second tap re-enables it so that row
        // can be opened below.
        tap(glance, "pref_disable_smartspace");
        assertTrue(Utilities.isSmartSpaceStyleDisabled(glance));
        assertNull(settings(glance).findPreference("widgets_home_screen_customize_glance_at"));
        tap(glance, "pref_disable_smartspace");

        HomeScreenWidgetsAtGlanceSettings custom = open(glance, "widgets_home_screen_customize_glance_at",
                HomeScreenWidgetsAtGlanceSettings.class);
        tap(custom, "exp_pref_homescreen_at_a_glance");
        assertTrue(preview(custom) instanceof HomeScreenAtAGlancePreviewFragment);
        // Storing style "3" redraws the widget preview, whose first child then holds two views.
        Utilities.getPrefs(custom).edit().putString("pref_smartspace_style", "3").apply();
        ViewGroup style = (ViewGroup) ((ViewGroup) custom.findViewById(R.id.preview_widget)).getChildAt(0);
        assertEquals(2, style.getChildCount());

        // The smartspace row starts an activity with SmartspaceController.ACTION_SETTINGS.
        tap(custom, "pref_smartspace");
        assertEquals(SmartspaceController.ACTION_SETTINGS,
                shadowOf(custom.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void widgetPaddingShowsInThePreview() {
        HomeScreenLayoutActivity layout = openLayout();
        tap(layout, "exp_pref_homescreen_widget");
        HomeScreenWidgetsGeneralSettings widgets = open(layout, "home_widgets", HomeScreenWidgetsGeneralSettings.class);
        tap(widgets, "exp_pref_homescreen_widget");
        View widget = widgets.findViewById(R.id.preview_widget);
        // The default padding leaves a gap above the widget preview.
        assertTrue(widget.getPaddingTop() > 0);

        // Padding value "2" removes the top gap but keeps the side gap, which full-width widgets
        // then remove.
        Utilities.getPrefs(widgets).edit().putString("pref_widget_padding", "2").apply();
        assertEquals(0, widget.getPaddingTop());
        assertTrue(widget.getPaddingLeft() > 0);
        tap(widgets, "pref_full_width_widgets");
        assertEquals(0, widget.getPaddingLeft());
    }

    /**
     * Opens the home_screen row of the root settings and returns the layout activity it leads to.
     */
    private static HomeScreenLayoutActivity openLayout() {
        return open(rootSettingsWithApps(), "home_screen", HomeScreenLayoutActivity.class);
    }

    /**
     * Screens with a split layout keep their list in container_home_preferences. Other screens
     * host it as the activity content, so that is used when the container holds nothing.
     */
    private static PreferenceFragment settings(Activity activity) {
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.container_home_preferences);
        return (PreferenceFragment) (list != null ? list
                : activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    /**
     * Expandable sections are preference groups, so their row count shows whether they are open.
     */
    private static PreferenceGroup section(Activity activity, String key) {
        return (PreferenceGroup) settings(activity).findPreference(key);
    }

    /**
     * Returns null when the expanded section has no preview.
     */
    private static Fragment preview(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container_home_preview);
    }
}
