/*
 * Walks kids mode from the root settings. openFromRoot clicks the kids_mode row, builds KidsMode
 * from the started intent and flushes the main looper. click does the same flush after each
 * preference tap, so posted work lands before the assertions run. The tests read back the shared
 * preferences the screens write and the intents they start. Premium is turned on per test through
 * BillingStub and turned off again after each test.
 */
package com.velrovio.hexa.preference.kids_mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.MultiSelectRecyclerViewActivity2;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.PassCodeKeys;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.TestApps;
import com.velrovio.hexa.billing.BillingStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Kids mode, reached from the root settings; premium branches with the billing stand-in set paid. */
@RunWith(RobolectricTestRunner.class)
public class KidsModeTest {

    /**
     * Same preference store the kids mode screens write to, read straight after each action.
     */
    private final SharedPreferences prefs = Utilities.getPrefs(RuntimeEnvironment.getApplication());

    @After
    public void unpaid() {
        // The premium flag is set through a static call, so it is reset here to keep a paid state
        // from reaching later tests.
        BillingStub.setPremiumForTest(false);
    }

    @Test
    public void passwordIsStoredAfterTwoMatchingEntries() {
        Activity kids = openFromRoot();
        click(kids, "pref_kids_mode_set_password");
        DialogFragment dialog = (DialogFragment) kids.getFragmentManager().findFragmentByTag("");
        View keypad = dialog.getView().findViewById(R.id.pass_code_view);

        // Two entries that differ store nothing. The keypad then restarts, asking for a new PIN
        // and its confirmation.
        PassCodeKeys.type(keypad, "1234", false);
        PassCodeKeys.type(keypad, "4321", false);
        assertFalse(prefs.contains("pref_kids_mode_set_password"));
        PassCodeKeys.type(keypad, "1234", false);
        PassCodeKeys.type(keypad, "1234", false);
        // A matching pair stores the PIN as typed and dismisses the dialog.
        assertEquals("1234", prefs.getString("pref_kids_mode_set_password", null));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void chosenAppsAreStoredAndCounted() {
        // Choosing apps is a premium branch, so the flag is set before the chooser is opened.
        BillingStub.setPremiumForTest(true);
        ComponentName clock = TestApps.install("org.example.clock", "Clock");
        Activity kids = openFromRoot();
        click(kids, "pref_kids_mode_apps");
        Intent started = shadowOf(kids).getNextStartedActivity();
        assertEquals(MultiSelectRecyclerViewActivity2.class.getName(), started.getComponent().getClassName());

        Activity chooser = Robolectric.buildActivity(MultiSelectRecyclerViewActivity2.class, started).setup().get();
        RecyclerView list = (RecyclerView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first row of the chooser list stores that app's flattened component name in
        // the app set.
        list.getChildAt(0).performClick();
        assertTrue(prefs.getStringSet("pref_kids_mode_app_set", null).contains(clock.flattenToString()));
        // Reopening builds a new screen, so the summary is recomputed from the stored set. With
        // one chosen app it starts with "1 ".
        PreferenceFragment reopened = (PreferenceFragment) openFromRoot().getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(reopened.findPreference("pref_kids_mode_apps").getSummary().toString().startsWith("1 "));
    }

    @Test
    public void enteringOpensThePremiumScreenWhileUnpaid() {
        Activity kids = openFromRoot();
        kids.findViewById(R.id.enter_kids_mode).performClick();
        // While unpaid, both entering kids mode and choosing apps lead to KummyActivity, and no
        // entering flag is stored.
        assertEquals(KummyActivity.class.getName(), shadowOf(kids).getNextStartedActivity().getComponent().getClassName());
        click(kids, "pref_kids_mode_apps");
        assertEquals(KummyActivity.class.getName(), shadowOf(kids).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("pref_kids_mode_entering"));
    }

    @Test
    public void enteringOnceConfirmedStoresItAndRestartsTheHome() {
        BillingStub.setPremiumForTest(true);
        Activity kids = openFromRoot();
        // Entering through the options menu asks for confirmation. The positive button accepts,
        // and the idle lets the posted work run.
        shadowOf(kids).clickMenuItem(R.id.settings_entering_kids_mode);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("pref_kids_mode_entering", false));
        // The newest first: the home's restart, then the home itself.
        assertTrue(shadowOf(kids).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PieLauncherActivity.class.getName(), shadowOf(kids).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens kids mode the way a user does: click the root row, take the started intent, then build
     * KidsMode from it.
     */
    private static Activity openFromRoot() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        root.findPreference("kids_mode").performClick(root.getPreferenceScreen());
        Intent started = shadowOf(settings).getNextStartedActivity();
        Activity kids = Robolectric.buildActivity(KidsMode.class, started).setup().get();
        // Flushes work the new screen posted during setup.
        idle();
        return kids;
    }

    private static void click(Activity kids, String key) {
        PreferenceFragment fragment = (PreferenceFragment) kids.getFragmentManager().findFragmentById(android.R.id.content);
        // The click needs the screen's preference screen as its parent.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so effects of a click are visible at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
