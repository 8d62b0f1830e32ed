/*
 * Opens the gestures screen by clicking its row in the root settings fragment, then builds the
 * Gestures activity from the started intent. Picking an action in GesturesDialog must store both
 * the action's name and a value under the row's key, and refresh the row's summary. A gated row
 * must start KummyActivity while unpaid. openGestures sets the gestures field, which later
 * fragment and intent lookups rely on.
 */
package com.velrovio.hexa.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckedTextView;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.preference.gestures.GesturesDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gestures screen, opened from its row in the root settings. */
@RunWith(RobolectricTestRunner.class)
// The picker's margins are in pixels: a dense screen leaves room for its list.
@Config(qualifiers = "xxhdpi")
public class GesturesTest {

    /**
     * This is the application context, used to read the shared preferences the dialog writes to.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * It is null until openGestures runs, so every test must call that first.
     */
    private Gestures gestures;

    @Test
    public void pickedActionIsStoredWithItsNameAndSummarised() {
        PreferenceFragment fragment = openGestures();
        // This is the summary before any pick.
        assertEquals("Open app drawer", fragment.findPreference("pref_swipe_one_finger_up").getSummary());
        click(fragment, "pref_swipe_one_finger_up");
        // The dialog must have been added under the tag that buildTagData makes from the row key
        // and "3".
        GesturesDialog dialog = (GesturesDialog) gestures.getFragmentManager()
                .findFragmentByTag(GesturesDialog.buildTagData("pref_swipe_one_finger_up", "3"));
        // The view of the first page's fragment is the list of actions.
        RecyclerView actions = (RecyclerView) dialog.getChildFragmentManager()
                .findFragmentByTag("gestures_page_0").getView();
        // Listed by position: Not set, Open app drawer (the current action), ..., Lock screen.
        assertTrue(((CheckedTextView) actions.getChildAt(1)).isChecked());
        // The fourth child is Lock screen. After Done, the stored name is its label but the stored
        // value is "1", so the value is not the list position.
        actions.getChildAt(3).performClick();
        dialog.getView().findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Lock screen", Utilities.getPrefs(context).getString("pref_swipe_one_finger_upActionName", null));
        assertEquals("1", Utilities.getPrefs(context).getString("pref_swipe_one_finger_up", null));
        assertEquals("Lock screen", fragment.findPreference("pref_swipe_one_finger_up").getSummary());
    }

    @Test
    public void gatedGestureOpensThePremiumScreenWhileUnpaid() {
        PreferenceFragment fragment = openGestures();
        // pref_long_tap uses the pro layout. The click goes to pref_home_button, which must also
        // start KummyActivity while unpaid.
        assertEquals(R.layout.preference_material_settings_pro,
                fragment.findPreference("pref_long_tap").getLayoutResource());
        click(fragment, "pref_home_button");

        Intent started = shadowOf(gestures).getNextStartedActivity();
        assertEquals(KummyActivity.class.getName(), started.getComponent().getClassName());
    }

    private PreferenceFragment openGestures() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // The root settings fragment sits in android.R.id.content.
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        click(root, "pref_gestures_screen");
        Intent started = shadowOf(settings).getNextStartedActivity();
        gestures = Robolectric.buildActivity(Gestures.class, started).setup().get();
        return (PreferenceFragment) gestures.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Calls Preference.performClick with the fragment's screen, as a row tap does, without going
     * through the list view. Idling lets any dialogs and activity starts settle.
     */
    private static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        preference.performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
