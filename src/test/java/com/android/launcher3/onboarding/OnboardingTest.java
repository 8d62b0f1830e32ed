/*
 * Robolectric tests of the first run. startFirstRun clears the done flag, starts the home, checks
 * that it launched onboarding and builds onboarding from that intent. The first test walks the
 * slides and checks the wallpaper, the style prefs and that a later home start launches nothing.
 * The second installs apps and a former home whose provider serves six favourites, then checks
 * where the preview draws them. The third checks that a slide's texts survive its activity being
 * recreated.
 */
package com.android.launcher3.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.onboarding.setup.supported_device.preview.view.PreviewCellLayout;
import com.android.launcher3.onboarding.setup.supported_device.preview.view.PreviewHotseat;
import com.android.launcher3.onboarding.setup.supported_device.preview.view.PreviewWorkspace;
import com.android.launcher3.onboarding.slider.CustomOnboardingSlide;
import com.velrovio.hexa.PieLauncherActivity;
import com.velrovio.hexa.TestApps;
import com.velrovio.hexa.preference.android_style.QuickSettingLauncherStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first run: the slides with their two choices, and the preview of the former home screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Test
    public void firstRunAppliesTheChosenWallpaperAndStyle() {
        OnboardingActivity intro = startFirstRun();
        TextView title = intro.findViewById(R.id.onboarding_slide_title_tv);
        assertEquals("Welcome to Hexa", title.getText().toString());
        intro.findViewById(android.R.id.button1).performClick();

        // Second slide: the theme choice. Third slide: style 8. Each choice is followed by button1
        // to go on.
        intro.findViewById(R.id.tv_hexa_theme).performClick();
        intro.findViewById(android.R.id.button1).performClick();

        intro.findViewById(R.id.intro_style_8).performClick();
        intro.findViewById(android.R.id.button1).performClick();

        // hasResourceWallpaper checks that the wallpaper was set from the resource wallpaper12.
        assertTrue(WallpaperManager.getInstance(intro).hasResourceWallpaper(R.drawable.wallpaper12));
        assertTrue(intro.isFinishing());
        // The style is applied as the launcher style screen applies it: the Android 8 dock.
        Robolectric.buildActivity(QuickSettingLauncherStyle.class, shadowOf(intro).getNextStartedActivity()).setup();
        // 8 matches the intro_style_8 choice. The default 0 makes a missing pref fail the check,
        // and the dock check uses default false for the same reason.
        assertEquals(8, Utilities.getPrefs(intro).getInt("pref_quick_settings_style_preview_value", 0));
        assertTrue(Utilities.getPrefs(intro).getBoolean("pref_pdock", false));
        // getNextStartedActivity pops the started intents, so the earlier ones are already taken.
        // Null here means the new home started nothing: onboarding does not come back once done.
        Robolectric.setupActivity(PieLauncherActivity.class);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void previewShowsTheFormerHomeScreen() {
        // Four launcher apps supply the icons. The fifth package is a home app, and its provider
        // below serves the favourites to preview.
        TestApps.install("org.example.mail", "Mail", Intent.CATEGORY_LAUNCHER);
        TestApps.install("org.example.clock", "Clock", Intent.CATEGORY_LAUNCHER);
        TestApps.install("org.example.notes", "Notes", Intent.CATEGORY_LAUNCHER);
        TestApps.install("org.example.phone", "Phone", Intent.CATEGORY_LAUNCHER);
        TestApps.install("org.example.home", "Home", Intent.CATEGORY_HOME);
        // Registers FormerHome under the home package's settings authority, where the preview
        // reads the former favourites.
        Robolectric.setupContentProvider(FormerHome.class, "org.example.home.settings");

        OnboardingActivity intro = startFirstRun();
        intro.findViewById(android.R.id.button1).performClick();

        PreviewWorkspace workspace = intro.findViewById(R.id.preview_workspace);
        // Screen id 0 holds the rows with container -100 and screen 0: Mail and Tools.
        PreviewCellLayout page = workspace.getScreenWithId(0);
        assertNotNull(page.findViewById(R.id.search_container_workspace));
        // Each item sits one row below its former cellY. Mail (1, 2) is read at (1, 3), and Tools
        // (3, 0) at (3, 1).
        assertItem(page.getChildAt(1, 3), "Mail");
        // Tools has itemType 2 and no intent. Clock and Notes, whose container 2 is Tools' _id,
        // are its contents.
        View folder = page.getChildAt(3, 1);
        assertItem(folder, "Tools");
        // The folder's two apps are drawn into one composite icon.
        assertNotNull(((TextView) folder).getCompoundDrawables()[1]);
        // Screen 1 is not the first screen.
        assertEquals(3, page.getShortcutsAndWidgets().getChildCount());
        // Dock items keep their place without the row shift: Phone at cellX 2 is read at (2, 0).
        PreviewHotseat hotseat = intro.findViewById(R.id.preview_hotseat);
        assertItem(hotseat.getLayout().getChildAt(2, 0), "Phone");
    }

    @Test
    public void aRecreatedSlideKeepsItsTexts() {
        // A bare host activity, so only the fragment's own saved state can carry the texts through
        // recreation.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        CustomOnboardingSlide welcome = new CustomOnboardingSlide();
        welcome.setTitle(R.string.onboarding_welcome_title);
        welcome.setDescription(R.string.onboarding_welcome_description);
        welcome.setGifDrawable(R.raw.onboarding_welcome);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, welcome).commitNow();

        // recreate() rebuilds the activity, and the fragment manager makes a new slide. The title
        // must come from saved state, since the setters ran only on the old instance.
        TextView title = host.recreate().get().findViewById(R.id.onboarding_slide_title_tv);
        assertEquals("Welcome to Hexa", title.getText().toString());
    }

    /**
     * Checks both the label and the ItemInfo tag's title. A view whose tag is not an ItemInfo
     * fails with a ClassCastException.
     */
    private static void assertItem(View view, String title) {
        assertEquals(title, ((TextView) view).getText().toString());
        assertEquals(title, ((ItemInfo) view.getTag()).title.toString());
    }

    private static OnboardingActivity startFirstRun() {
        Context app = RuntimeEnvironment.getApplication();
        // Cleared so the home sends the user to onboarding whatever an earlier step stored.
        Utilities.setBooleanValue(app, OnboardingActivity.PREF_ONBOARDING_DONE, false);
        PieLauncherActivity home = Robolectric.setupActivity(PieLauncherActivity.class);
        Intent started = shadowOf(home).getNextStartedActivity();
        // Onboarding is built from this very intent, extras included, as the home started it.
        assertEquals(OnboardingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OnboardingActivity.class, started).setup().get();
    }

    /** The favourites of the launcher used before: its first screen, a folder, its dock and a second screen. */
    public static class FormerHome extends ContentProvider {
        /**
         * Ignores the uri, selection and order and always returns the same six rows. Container
         * -100 is a home screen, -101 the dock and 2 the Tools folder; itemType 2 marks the folder
         * and 0 an app.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "title", "intent", "container",
                    "screen", "cellX", "cellY", "spanX", "spanY", "itemType", "rank"});
            c.addRow(new Object[] {1, "Mail", app("mail"), -100, 0, 1, 2, 1, 1, 0, 0});
            c.addRow(new Object[] {2, "Tools", null, -100, 0, 3, 0, 1, 1, 2, 0});
            // Folder contents carry screen -1 and are ordered by rank: Clock 0, Notes 1.
            c.addRow(new Object[] {3, "Clock", app("clock"), 2, -1, 0, 0, 1, 1, 0, 0});
            c.addRow(new Object[] {4, "Notes", app("notes"), 2, -1, 1, 0, 1, 1, 0, 1});
            c.addRow(new Object[] {5, "Phone", app("phone"), -101, 2, 2, 0, 1, 1, 0, 0});
            // A second Clock on screen 1 shows that only screen 0's items reach the page checked
            // above.
            c.addRow(new Object[] {6, "Clock", app("clock"), -100, 1, 0, 0, 1, 1, 0, 0});
            return c;
        }

        private static String app(String name) {
            // An intent URI naming a component in package org.example.<name>, matching the
            // packages the test installs.
            return "#Intent;action=android.intent.action.MAIN;component=org.example." + name
                    + "/.Main;end";
        }

        @Override
        public boolean onCreate() {
            // True tells the system the provider loaded; it keeps no state.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
