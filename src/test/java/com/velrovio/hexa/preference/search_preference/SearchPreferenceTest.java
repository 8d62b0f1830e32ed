/*
 * Robolectric tests that reach settings search the way a user does: each test builds the root
 * SettingsActivity, clicks its search row, and starts the search activity from the intent that
 * click recorded. A query is typed into the SearchView and the main looper is drained so the
 * results are bound before the RecyclerView rows are read back as one "|"-joined string. A click
 * on a row is then checked through the next started activity intent, including a lock screen whose
 * extra carries the real target. Preferences stored by one search stay in place when openFromRoot
 * runs again in the same test, which the last test relies on for its suggestion.
 */
package com.velrovio.hexa.preference.search_preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.preference.interface_customization.homescreen.HomeScreenWidgetsAtGlanceSettings;
import com.velrovio.hexa.preference.kids_mode.KidsMode;
import com.velrovio.hexa.preference.lock_and_hide.LockAndHideScreen;
import com.velrovio.hexa.preference.lock_and_hide.settings.LockAndHidePasswordSettingsScreen;
import com.velrovio.hexa.util.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings search, reached from the root settings. */
@RunWith(RobolectricTestRunner.class)
public class SearchPreferenceTest {

    @Test
    public void queryListsMatchingScreensUnderTheirSectionAndOpensOne() {
        Activity search = openFromRoot();
        // The "kids" query gives two rows: the section row first, then the screen row, so both
        // read as "Kids mode".
        query(search, "kids");
        assertEquals("Kids mode|Kids mode", texts(search));
        // A query with no match leaves no child rows, so texts returns the empty string.
        query(search, "no such screen");
        assertEquals("", texts(search));

        // Typing the query again brings the rows back, so child 1 (the screen row under its
        // section row) can be clicked.
        query(search, "kids");
        list(search).getChildAt(1).performClick();
        // getNextStartedActivity pops the newest intent the shadow recorded; it is null, and the
        // next line throws, if the click started nothing.
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(KidsMode.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void screenTwoLevelsDownIsFoundWithItsPathReadablyAndOpens() {
        Activity search = openFromRoot();
        query(search, "customize");
        // Row 1 shows its path "At a glance settings > " and then its title, and texts adds the
        // visible path before the title, so the two appear as separate "|" pieces.
        assertEquals("Home screen|At a glance settings > |Customize At a glance", texts(search));
        // The typed text is light on the dark action bar of the light settings theme.
        TextView field = search.findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB part is compared with white.
        assertEquals(0xFFFFFF, field.getCurrentTextColor() & 0xFFFFFF);
        list(search).getChildAt(1).performClick();
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeScreenWidgetsAtGlanceSettings.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void lockedScreenOpensBehindTheLockAndItsQueryIsSuggested() {
        // With a password stored before search opens, the click is expected to go through
        // LockAndHideScreen rather than straight to the password screen.
        Utilities.setStringValue(RuntimeEnvironment.getApplication(), "pref_locked_app_set_password", "1234");
        Activity search = openFromRoot();
        query(search, "password");
        assertEquals("Lock & hide|Password settings", texts(search));
        list(search).getChildAt(1).performClick();

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(LockAndHideScreen.class.getName(), started.getComponent().getClassName());
        // The screen to open after unlocking travels as the LOCKED_INTENT parcelable extra of the
        // lock screen's intent.
        Intent target = started.getParcelableExtra(LockUtils.LOCKED_INTENT);
        assertEquals(LockAndHidePasswordSettingsScreen.class.getName(), target.getComponent().getClassName());

        // Reopened with an empty query, search shows the earlier query "password" as its only row,
        // read from the suggestion view.
        search = openFromRoot();
        assertEquals("password", texts(search));
        // Clicking the suggestion fills the query in again; idle lets the filtered rows post
        // before they are read.
        list(search).getChildAt(0).performClick();
        idle();
        assertEquals("Lock & hide|Password settings", texts(search));
    }

    /**
     * Goes through the real root row instead of starting the search activity directly, so the
     * intent under test is the one the settings screen builds.
     */
    private static Activity openFromRoot() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        root.findPreference("search_preference").performClick(root.getPreferenceScreen());
        Intent started = shadowOf(settings).getNextStartedActivity();
        // setup runs create, start and resume, so the views exist once the activity is returned.
        Activity search = Robolectric.buildActivity(SearchPreferenceActivity.class, started).setup().get();
        idle();
        return search;
    }

    /**
     * setQuery with submit false only triggers the text-change path; idle then lets the posted
     * result updates land.
     */
    private static void query(Activity search, String text) {
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(text, false);
        idle();
    }

    private static RecyclerView list(Activity search) {
        return search.findViewById(R.id.result_recycler_view);
    }

    /** The texts of the shown rows, "|" between rows, the path before the title. */
    private static String texts(Activity search) {
        RecyclerView list = list(search);
        // The list is measured and laid out at a fixed 480 by 800 so the RecyclerView binds its
        // visible rows as children before they are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row is read in the order suggestion, path, title; a row holds only some of
            // these views, and missing or hidden ones are skipped.
            for (int id : new int[] {R.id.suggestion, R.id.path, android.R.id.title}) {
                TextView text = row.findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE) {
                    // The separator goes before every text except the first, so an empty list
                    // gives "" and row boundaries are not marked apart from pieces within a row.
                    texts.append(texts.length() > 0 ? "|" : "").append(text.getText());
                }
            }
        }
        return texts.toString();
    }

    private static void idle() {
        // idle runs the tasks already due on the main looper without moving its clock forward for
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
