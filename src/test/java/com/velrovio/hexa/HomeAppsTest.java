/*
 * Robolectric tests of the home's app grid, with Mail and Clock installed before each test. The
 * hidden-apps test hides Mail, goes from the settings button through two settings rows to the
 * chooser, unticks Mail and expects it back after a pause and resume. The kids-mode tests store
 * the mode's prefs before the home starts. With a password, the settings button asks for it, and
 * only the right one ends the mode; with none, the mode ends at once.
 */
package com.velrovio.hexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.MultiSelectRecyclerViewActivity2;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.preference.SettingsRows;
import com.velrovio.hexa.preference.interface_customization.app_drawer.AppDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Which apps the home lists: hidden apps stay off it, and kids mode lists only its own. */
@RunWith(RobolectricTestRunner.class)
public class HomeAppsTest {

    private final SharedPreferences prefs = Utilities.getPrefs(RuntimeEnvironment.getApplication());
    private String mail;

    @Before
    public void installApps() {
        // The flattened component string is the form the hidden and kids-mode sets hold.
        mail = TestApps.install("org.example.mail", "Mail").flattenToString();
        TestApps.install("org.example.clock", "Clock");
    }

    @Test
    public void hiddenAppComesBackThroughTheHiddenAppsChooser() {
        prefs.edit().putStringSet("hidden-app-set", Collections.singleton(mail)).commit();
        ActivityController<PieLauncherActivity> controller = Robolectric.buildActivity(PieLauncherActivity.class).setup();
        PieLauncherActivity home = controller.get();
        assertFalse(shown(home).contains("Mail"));

        home.findViewById(R.id.settings_button).performClick();
        SettingsActivity root = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppDrawer drawer = SettingsRows.open(root, "app_drawer", AppDrawer.class);
        MultiSelectRecyclerViewActivity2 chooser =
                SettingsRows.open(drawer, "hidden-app", MultiSelectRecyclerViewActivity2.class);
        assertEquals(drawer.getString(R.string.hidden_apps), chooser.getTitle());
        // The chooser's list is the first child of the content view, with each row a CheckBox
        // labelled with an app title.
        RecyclerView list = (RecyclerView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            // Mail must arrive ticked because it is hidden; clicking it unticks it.
            if (box.getText().toString().equals("Mail")) {
                assertTrue(box.isChecked());
                box.performClick();
            }
        }
        // Unticking empties the hidden set and leaves the kids-mode set empty, so the chooser
        // writes only the set it was opened for.
        assertTrue(prefs.getStringSet("hidden-app-set", null).isEmpty());
        assertTrue(prefs.getStringSet("pref_kids_mode_app_set", Collections.<String>emptySet()).isEmpty());

        // The grid is read again on resume, so Mail shows without a new activity.
        controller.pause().resume();
        assertTrue(shown(home).contains("Mail"));
    }

    @Test
    public void kidsModeListsItsAppsUntilTheRightPassword() {
        // Kids mode is on, with password 1234 and Mail as its only app, all stored before the home
        // starts.
        prefs.edit().putBoolean("pref_kids_mode_entering", true).putString("pref_kids_mode_set_password", "1234")
                .putStringSet("pref_kids_mode_app_set", Collections.singleton(mail)).commit();
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        assertEquals(Collections.singletonList("Mail"), shown(home));

        home.findViewById(R.id.settings_button).performClick();
        // Idling the main looper lets the password dialog appear before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("kids_mode_password");
        // A wrong code shows the wrong-password toast and leaves kids mode on, with the grid still
        // at one app.
        PassCodeKeys.type(dialog.getView().findViewById(R.id.pass_code_view), "4321", false);
        assertEquals(home.getString(R.string.kids_mode_wrong_password), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("pref_kids_mode_entering", false));
        assertEquals(1, shown(home).size());

        PassCodeKeys.type(dialog.getView().findViewById(R.id.pass_code_view), "1234", false);
        // Read with default true, so the check passes only if the pref is stored as false. Clock
        // then joins the grid, and settings opens as the button asked.
        assertFalse(prefs.getBoolean("pref_kids_mode_entering", true));
        assertTrue(shown(home).contains("Clock"));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void kidsModeWithNoPasswordEndsAtOnce() {
        // No password and no kids-mode app set are stored, so the grid starts empty.
        prefs.edit().putBoolean("pref_kids_mode_entering", true).commit();
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        assertTrue(shown(home).isEmpty());

        // With no password, the first press ends the mode without a dialog and the full list comes
        // back.
        home.findViewById(R.id.settings_button).performClick();
        assertFalse(prefs.getBoolean("pref_kids_mode_entering", true));
        assertTrue(shown(home).contains("Mail"));
    }

    /**
     * Reads the adapter's items, not the grid's child views, so apps off screen count too.
     */
    private static List<String> shown(PieLauncherActivity home) {
        GridView grid = home.findViewById(R.id.apps_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((AppInfo) grid.getItemAtPosition(i)).title.toString());
        }
        return titles;
    }
}
