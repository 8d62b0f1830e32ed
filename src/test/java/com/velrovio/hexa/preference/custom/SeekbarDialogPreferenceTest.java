/*
 * Runs the same checks for SeekbarDialogPreference, hosted in the number test's Host activity:
 * Done stores the bar position as a float, and a cancelled drag leaves the summary at the default.
 */
package com.velrovio.hexa.preference.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.SeekBar;

import com.velrovio.hexa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeekbarDialogPreferenceTest {

    @Test
    public void donePersistsTheStepAsAFloat() {
        // Reuses the empty Host activity from the number preference test.
        PreferenceActivity activity = Robolectric.setupActivity(SeekbarDialogNumberPreferenceTest.Host.class);
        // With no attributes the defaults apply: 0 to 100 in 100 steps.
        SeekbarDialogPreference preference = new SeekbarDialogPreference(activity);
        preference.setKey("pref_test_float");
        PreferenceManager manager = activity.getPreferenceManager();
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        screen.addPreference(preference);

        preference.performClick(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(42);
        dialog.findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // From 0 to 100 in 100 steps each step is 1, so progress 42 stores 42.0; the 0.001 delta
        // absorbs float rounding.
        assertEquals(42f, manager.getSharedPreferences().getFloat("pref_test_float", -1f), 0.001f);
    }

    @Test
    public void aCancelledDragLeavesTheRowsSummary() {
        PreferenceActivity activity = Robolectric.setupActivity(SeekbarDialogNumberPreferenceTest.Host.class);
        SeekbarDialogPreference preference = new SeekbarDialogPreference(activity);
        preference.setKey("pref_test_float");
        SeekbarDialogNumberPreferenceTest.dragCancelAndRebind(activity, preference, 42);

        // String.format uses the default locale, so building the expected text the same way keeps
        // the check working whatever decimal separator the locale uses.
        assertEquals(String.format("%.2f", 0f), preference.getSummary());
    }
}
