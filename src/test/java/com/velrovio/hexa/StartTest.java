/*
 * Covers the app's entry points: what the home grid holds and launching the tapped item, the
 * settings button's route into SettingsActivity, and KummyActivity's buy button. Started
 * activities are read as intents from the shadow. They run only when a test builds them itself.
 */
package com.velrovio.hexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.GridView;

import com.android.launcher3.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: its home, the way into the settings, and the premium gate. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeListsInstalledAppsAndStartsTheTappedOne() {
        ComponentName mail = TestApps.install("org.example.mail", "Mail");
        // Clock sorts before this app and Mail after it, so indexes 0 and 2 are fixed.
        TestApps.install("org.example.clock", "Clock");

        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        GridView grid = home.findViewById(R.id.apps_grid);
        // Sorted by title; the app itself is launchable too.
        assertEquals("Clock", ((AppInfo) grid.getItemAtPosition(0)).title);
        assertEquals("Mail", ((AppInfo) grid.getItemAtPosition(2)).title);

        // Tapping position 2 must start exactly Mail's component.
        grid.performItemClick(null, 2, 2);
        assertEquals(mail, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsEntryOpensTheRootSettings() {
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        home.findViewById(R.id.settings_button).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is used to build the real activity. The static pieSettingsActivity
        // must then refer to that same instance, and the activity must have an action bar.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        assertSame(settings, SettingsActivity.pieSettingsActivity);
        assertNotNull(settings.getActionBar());
    }

    @Test
    public void premiumStaysUnpaid() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // open with 2 must start an offer activity, and that intent drives the KummyActivity built
        // next.
        KummyActivity.open(activity, 2);
        Intent offer = shadowOf(activity).getNextStartedActivity();
        KummyActivity kummy = Robolectric.buildActivity(KummyActivity.class, offer).setup().get();

        // After the buy tap, getIsPremium stays false and the activity does not finish.
        kummy.findViewById(R.id.premium_buy).performClick();
        assertFalse(KummyActivity.getIsPremium(kummy));
        assertFalse(kummy.isFinishing());
    }
}
