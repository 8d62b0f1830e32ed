/*
 * Checks SeekbarDialogNumberPreference inside a bare PreferenceActivity. Tapping the row opens a
 * dialog with a SeekBar and Done and Cancel views; Done stores the chosen number as an int, and
 * Cancel leaves the row's summary as it was. The shared dragCancelAndRebind helper, also used by
 * the SeekbarDialogPreference test, builds a row view before the dialog so that binding it again
 * afterwards shows the summary left after the cancel.
 */
package com.velrovio.hexa.preference.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.velrovio.hexa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeekbarDialogNumberPreferenceTest {

    /**
     * An empty PreferenceActivity, enough to give the preference a PreferenceManager and a window
     * for its dialog.
     */
    public static class Host extends PreferenceActivity {
    }

    @Test
    public void donePersistsMinPlusProgress() throws Exception {
        PreferenceActivity activity = Robolectric.setupActivity(Host.class);
        // With no attributes the defaults apply: min 5, max 15.
        SeekbarDialogNumberPreference preference = new SeekbarDialogNumberPreference(activity);
        preference.setKey("pref_test_number");
        PreferenceManager manager = activity.getPreferenceManager();
        PreferenceScreen screen = manager.createPreferenceScreen(activity);
        screen.addPreference(preference);

        // The preference is added to a screen first, so it is attached to the manager before its
        // dialog opens.
        preference.performClick(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        // The bar spans max minus min: 15 - 5 = 10 steps.
        assertEquals(10, seekBar.getMax());
        seekBar.setProgress(3);
        dialog.findViewById(R.id.tvDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored value is min plus progress: 5 + 3 = 8; the -1 default would show that nothing
        // was stored.
        assertEquals(8, manager.getSharedPreferences().getInt("pref_test_number", -1));
    }

    @Test
    public void aCancelledDragLeavesTheRowsSummary() {
        PreferenceActivity activity = Robolectric.setupActivity(Host.class);
        SeekbarDialogNumberPreference preference = new SeekbarDialogNumberPreference(activity);
        preference.setKey("pref_test_number");
        dragCancelAndRebind(activity, preference, 3);

        // Cancel writes nothing, so the summary stays at the minimum 5 rather than 5 + 3 = 8.
        assertEquals("5", preference.getSummary());
    }

    /** Drags the preference's bar to the progress, cancels, then binds its row again. */
    static void dragCancelAndRebind(PreferenceActivity activity, DialogPreference preference, int progress) {
        PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
        screen.addPreference(preference);
        FrameLayout list = new FrameLayout(activity);
        // With no old view, getView inflates a new row; the FrameLayout only serves as its parent.
        View row = preference.getView(null, list);

        preference.performClick(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(progress);
        dialog.findViewById(R.id.tvCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing the old row rebinds it, so its summary is read again after the cancel.
        preference.getView(row, list);
    }
}
