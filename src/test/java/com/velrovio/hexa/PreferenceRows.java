package com.velrovio.hexa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

/** Taps on settings rows the way a user does: through the list that shows them. */
public final class PreferenceRows {

    /** Taps the row of the preference with this key; returns the activity that it started, if any. */
    public static Intent click(PreferenceFragment fragment, String key) {
        return click(fragment, fragment.findPreference(key));
    }

    public static Intent click(PreferenceFragment fragment, Preference preference) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(fragment.getActivity()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + preference);
    }

    /** Picks an entry of the list dialog that a list row opened. */
    public static void choose(int index) {
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
