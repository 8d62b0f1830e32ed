/*
 * Walks the app drawer and dock screens from a root SettingsActivity, with three apps installed
 * before each test. Row taps go through PreferenceRows.click, which returns the intent the row
 * starts, and the private open builds whatever activity class that intent names, so sub-screens
 * are typed only as Activity. Expandable rows start with no children and fill them on click. Each
 * drawer screen keeps its list in container_app_drawer_preferences and its preview in
 * container_app_drawer_preview, and the tests check the stored prefs, the hidden rows and the
 * preview views after each change.
 */
package com.velrovio.hexa.preference.interface_customization;

import static com.velrovio.hexa.PreferenceRows.choose;
import static com.velrovio.hexa.PreferenceRows.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.ExpandablePreference;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.TestApps;
import com.velrovio.hexa.preference.interface_customization.app_drawer.AppDrawer;
import com.velrovio.hexa.preference.interface_customization.app_drawer.fragments.AppDrawerAllAppsPreviewFragment;
import com.velrovio.hexa.preference.interface_customization.doc.HomeScreenDock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

/** The app drawer screens and the dock screen, each reached from the root settings. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerAndDockTest {

    /**
     * Read once the apps are installed, and shared by every test.
     */
    private SharedPreferences prefs;

    @Before
    public void installApps() {
        // Each package name is also used as the app's label.
        for (String name : new String[] {"org.example.mail", "org.example.clock", "org.example.maps"}) {
            TestApps.install(name, name);
        }
        prefs = Utilities.getPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerRowsExpandWithTheirPreviewAndPredictionsOffAsksFirst() {
        // Two hidden entries make the summary read "2 selected".
        prefs.edit().putStringSet("hidden-app-set", new HashSet<>(Arrays.asList("a/.A", "b/.B"))).apply();
        AppDrawer drawer = open(AppDrawer.class, rootList(), "app_drawer");
        PreferenceFragment list = drawerList(drawer);
        assertEquals("2 selected", list.findPreference("hidden-app").getSummary());
        ExpandablePreference allApps = (ExpandablePreference) list.findPreference("exp_pref_custom_allapp");
        // Children are added when the row expands, not when the screen opens.
        assertEquals(0, allApps.getPreferenceCount());

        click(list, allApps);
        assertEquals(3, allApps.getPreferenceCount());
        assertTrue(preview(drawer) instanceof AppDrawerAllAppsPreviewFragment);

        // Turning predictions off shows a dialog first; the pref stays true until it is confirmed.
        click(list, "pref_show_predictions");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(prefs.getBoolean("pref_show_predictions", false));
    }

    @Test
    public void gridPairShowsTheListsAndThePreviewFollowsTheColumns() {
        PreferenceFragment drawerList = drawerList(open(AppDrawer.class, rootList(), "app_drawer"));
        ExpandablePreference grid = (ExpandablePreference) drawerList.findPreference("exp_pref_custom_grid_size");
        click(drawerList, grid);
        // The grid row's first child opens its own screen, which uses the same container ids as
        // the drawer screen.
        Activity setup = open(Activity.class, drawerList, grid.getPreference(0));
        PreferenceFragment list = drawerList(setup);
        assertNull(list.findPreference("pref_drawer_num_columns"));
        // Inside the sub-screen the same expandable key has to be clicked again before its rows
        // show.
        click(list, "exp_pref_custom_grid_size");

        // Turning the custom grid on stores its default flag as false.
        click(list, "pref_change_grid_size_in_drawer");
        assertFalse(prefs.getBoolean("pref_change_grid_size_in_drawer_default", true));
        click(list, "pref_drawer_num_columns");
        // Picking the list entry at index 1 stores "4" columns.
        choose(1);
        assertEquals("4", prefs.getString("pref_drawer_num_columns", null));
        ViewGroup rows = preview(setup).getView().findViewById(R.id.preview_icons);
        // The first preview row holds one icon view per column.
        assertEquals(4, ((ViewGroup) rows.getChildAt(0)).getChildCount());

        click(list, "pref_change_grid_size_in_drawer_default");
        // Going back to the default grid hides the row count.
        assertNull(list.findPreference("pref_drawer_num_rows"));
    }

    @Test
    public void iconAndSearchBarRowsHideTheirRowsAndRedrawTheirPreviews() {
        PreferenceFragment drawerList = drawerList(open(AppDrawer.class, rootList(), "app_drawer"));
        ExpandablePreference allApps = (ExpandablePreference) drawerList.findPreference("exp_pref_custom_allapp");
        click(drawerList, allApps);
        Activity icons = open(Activity.class, drawerList, allApps.getPreference(0));
        PreferenceFragment list = drawerList(icons);
        click(list, "exp_pref_custom_allapp");
        assertNotNull(preview(icons));
        // Labels off hides the font row; the second click brings it back.
        click(list, "pref_drawer_show_labels");
        assertNull(list.findPreference("pref_drawer_label_font"));
        click(list, "pref_drawer_show_labels");
        assertNotNull(list.findPreference("pref_drawer_label_font"));
        click(list, "pref_drawer_label_font");
        choose(1);
        TextView divider = preview(icons).getView().findViewById(R.id.text);
        // The font entry at index 1 changes the preview text to condensed sans-serif.
        assertEquals(Typeface.create("sans-serif-condensed", Typeface.NORMAL), divider.getTypeface());

        ExpandablePreference qsb = (ExpandablePreference) drawerList.findPreference("exp_pref_custom_qsb_allapp");
        click(drawerList, qsb);
        Activity searchBar = open(Activity.class, drawerList, qsb.getPreference(0));
        list = drawerList(searchBar);
        click(list, "exp_pref_custom_qsb_allapp");
        click(list, "pref_show_qsb_in_drawer");
        assertFalse(prefs.getBoolean("pref_show_qsb_in_drawer", true));
        // With the drawer search bar off, its style row is hidden.
        assertNull(list.findPreference("pref_search_bar_style_in_drawer"));
        ViewGroup bar = preview(searchBar).getView().findViewById(R.id.preview_item);
        // The bar preview keeps one child, made invisible rather than removed.
        assertEquals(1, bar.getChildCount());
        assertEquals(View.INVISIBLE, bar.getChildAt(0).getVisibility());
        click(list, "pref_show_qsb_in_drawer");
        // The corner radius of the current style, kept to compare after another style is picked.
        float pill = ((GradientDrawable) bar.getChildAt(0).getBackground()).getCornerRadius();
        click(list, "pref_search_bar_style_in_drawer");
        choose(1);
        assertEquals(View.VISIBLE, bar.getChildAt(0).getVisibility());
        // The style at index 1 has a smaller corner radius, and the bar is visible again.
        assertTrue(((GradientDrawable) bar.getChildAt(0).getBackground()).getCornerRadius() < pill);
    }

    @Test
    public void animationsAreStored() {
        // Index 2 among the All apps children opens the screen with the animation row.
        PreferenceFragment list = drawerList(openAllAppsScreen(2));
        click(list, "pref_drawer_open_animation");
        choose(1);
        // The animation entry at index 1 stores "fade".
        assertEquals("fade", prefs.getString("pref_drawer_open_animation", null));
    }

    @Test
    public void dockSwitchHidesItsRowsAndThePreviewsShowTheDock() {
        HomeScreenDock dock = open(HomeScreenDock.class, rootList(), "dock");
        android.app.FragmentManager parts = dock.getFragmentManager()
                .findFragmentById(android.R.id.content).getChildFragmentManager();
        PreferenceFragment list = (PreferenceFragment) parts.findFragmentById(R.id.doc_settings);
        // The dock screen nests its list and previews as child fragments of the fragment in
        // android.R.id.content.
        View icons = parts.findFragmentById(R.id.doc_main_preview).getView().findViewById(R.id.preview_icons);
        // Five dock places, four apps (the launcher is one): one icon each.
        assertEquals(4, ((ViewGroup) icons).getChildCount());
        assertEquals(View.VISIBLE, parts.findFragmentById(R.id.doc_page_indicator_preview).getView()
                .findViewById(R.id.preview_item_line).getVisibility());

        // Turning the dock off hides its icon rows and fades the preview.
        click(list, "pref_disable_hotseat");
        assertTrue(Utilities.disableHotseat(dock));
        assertNull(list.findPreference("icons_dock"));
        // The preview icons are faded to 0.2 alpha rather than hidden.
        assertEquals(0.2f, icons.getAlpha(), 0.001f);
    }

    @Test
    public void turningPredictionsOffIsStoredOnceConfirmed() {
        // Index 1 among the All apps children opens the screen with the predictions row.
        Activity display = openAllAppsScreen(1);
        PreferenceFragment list = drawerList(display);
        click(list, "exp_pref_custom_allapp");

        click(list, "pref_show_predictions");
        // Before the dialog is confirmed the stored value is still true.
        assertTrue(prefs.getBoolean("pref_show_predictions", false));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("pref_show_predictions", true));
        // Once confirmed, predictions are stored off and the preview's icon row is hidden.
        assertEquals(View.INVISIBLE,
                preview(display).getView().findViewById(R.id.preview_icons).getVisibility());
    }

    private static PreferenceFragment rootList() {
        SettingsActivity root = Robolectric.setupActivity(SettingsActivity.class);
        return (PreferenceFragment) root.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the app drawer screen, expands its "All apps" row and starts the sub-screen at index. */
    private static Activity openAllAppsScreen(int index) {
        PreferenceFragment drawerList = drawerList(open(AppDrawer.class, rootList(), "app_drawer"));
        ExpandablePreference allApps = (ExpandablePreference) drawerList.findPreference("exp_pref_custom_allapp");
        click(drawerList, allApps);
        return open(Activity.class, drawerList, allApps.getPreference(index));
    }

    /** Taps the row and starts the screen that it opens. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Class<T> type, PreferenceFragment list, Object row) {
        // The row is given either as a key String or as the Preference itself; both click forms
        // return the intent the row starts.
        Intent intent = row instanceof String ? click(list, (String) row)
                : click(list, (android.preference.Preference) row);
        try {
            // The class named by the intent is loaded so Robolectric builds the real screen type;
            // the unchecked cast to T relies on the caller naming a matching type.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            T activity = (T) Robolectric.buildActivity(screen, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    private static PreferenceFragment drawerList(Activity screen) {
        // Drawer screens keep their preference list in container_app_drawer_preferences rather
        // than android.R.id.content.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.container_app_drawer_preferences);
    }

    private static Fragment preview(Activity screen) {
        // The preview fragment sits next to the list, in container_app_drawer_preview.
        return screen.getFragmentManager().findFragmentById(R.id.container_app_drawer_preview);
    }
}
