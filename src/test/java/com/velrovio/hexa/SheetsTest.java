/*
 * Exercises the app sheet opened by long-pressing a home grid item, and the fingerprint gate in
 * front of hidden apps. Setup installs Mail and also registers it with LauncherApps, then starts
 * the home and keeps its grid. Each test finds Mail by component, never by a fixed index. Edits in
 * the sheet reach preferences at once. The grid shows them only after the sheet is closed with
 * back and the main looper has run its posted work for one second.
 */
package com.velrovio.hexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.preference.SettingsRows;
import com.velrovio.hexa.preference.theme.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Collections;

/** The home's sheets: editing an app from a long press, and opening a protected app by finger. */
@RunWith(RobolectricTestRunner.class)
public class SheetsTest {
    /**
     * This is the shared application. Package installs, LauncherApps and the fingerprint and
     * keyguard shadows are all set up on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ComponentName mail;
    private PieLauncherActivity home;
    private GridView grid;

    @Before
    public void installMailAndStartHome() throws PackageManager.NameNotFoundException {
        // getActivityInfo below throws NameNotFoundException unless this install added the
        // activity.
        mail = TestApps.install("org.example.mail", "Mail");
        ActivityInfo activity = app.getPackageManager().getActivityInfo(mail, 0);
        // The launcher record is built by reflection from the ActivityInfo just installed and the
        // current user's handle. The package manager and LauncherApps therefore describe the same
        // component.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        // Mail is added under the same user handle that its internal record carries.
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), info);
        home = Robolectric.setupActivity(PieLauncherActivity.class);
        grid = home.findViewById(R.id.apps_grid);
    }

    @Test
    public void editedLabelIsStoredAndShownAfterClosing() {
        // There is no save step: the new label must already be stored, keyed by Mail's flattened
        // component name, as soon as the text changes.
        longPress(mailPosition());
        ((EditText) home.findViewById(R.id.editText)).setText("Post");
        assertEquals("Post", Utilities.getUserLablesPrefs(home).getString(mail.flattenToString(), null));

        home.onBackPressed();
        // Posted work due within one second runs here. After that the edit field must be detached,
        // which shows the sheet has closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(home.findViewById(R.id.editText));
        // Mail's position is looked up again after closing instead of reusing the earlier index.
        assertEquals("Post", ((AppInfo) grid.getItemAtPosition(mailPosition())).title);
    }

    @Test
    public void resetIconLetsTheAppsOwnNewLabelShow() {
        longPress(mailPosition());
        ((EditText) home.findViewById(R.id.editText)).setText("Post");
        // Reset is pressed after a custom label has been set. The app is then reinstalled as
        // "Courier". Expecting the new name proves that reset removed the override instead of
        // keeping "Post".
        home.findViewById(R.id.reset_icon_button).performClick();
        TestApps.install("org.example.mail", "Courier");

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Courier", ((AppInfo) grid.getItemAtPosition(mailPosition())).title);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePictureKeepsTheIconAndSaysSo() {
        // Native graphics mode lets decoding run real code. The icon click starts a picker, and
        // its intent is answered with a URI that points at plain text.
        longPress(mailPosition());
        ImageView icon = home.findViewById(R.id.package_icon);
        Drawable before = icon.getDrawable();
        icon.performClick();
        Uri text = Uri.parse("content://org.example.files/notes.txt");
        // The stream is registered before the result is delivered, so reading the URI yields these
        // bytes.
        shadowOf(home.getContentResolver()).registerInputStream(text,
                new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(text));

        // Decoding must fail without replacing anything: the drawable is the same object, and a
        // toast shows edit_icon_not_read.
        assertSame(before, icon.getDrawable());
        assertEquals(home.getString(R.string.edit_icon_not_read), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconBackgroundColourPickedOnTheThemeScreenShowsInTheColourBox() {
        // The theme screen is opened and its icon background colour row tapped, which shows a
        // dialog whose view is a RecyclerView of swatches.
        Theme theme = SettingsRows.open(Robolectric.setupActivity(SettingsActivity.class),
                "pref_theme_screen", Theme.class);
        PreferenceRows.click((PreferenceFragment) theme.getFragmentManager()
                .findFragmentById(R.id.preference_container), "pref_icon_background_color");
        RecyclerView swatches = (RecyclerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The swatch list is measured and laid out by hand at 600x400 so that its children exist.
        // getChildAt(2) is the third swatch.
        swatches.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        swatches.layout(0, 0, 600, 400);
        swatches.getChildAt(2).performClick();

        // The home was started in setup, before the colour was picked. The sheet must therefore
        // read the choice when it opens, not at home start.
        longPress(mailPosition());
        Drawable box = home.findViewById(R.id.color_box).getBackground();
        // The box's background is drawn into a 24x24 bitmap, and its centre pixel, (12, 12), is
        // compared with the ARGB value of the picked swatch.
        Bitmap pixels = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        box.setBounds(0, 0, 24, 24);
        box.draw(new Canvas(pixels));
        assertEquals(0xFFE53935, pixels.getPixel(12, 12));
    }

    @Test
    public void hiddenAppLeavesTheHomeOnceTheSheetCloses() {
        longPress(mailPosition());
        // The click must store a set holding exactly Mail's flattened name under "hidden-app-set".
        home.findViewById(R.id.hidden_view).performClick();
        assertEquals(Collections.singleton(mail.flattenToString()),
                Utilities.getPrefs(home).getStringSet("hidden-app-set", null));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Every grid item is checked, not only Mail's old position.
        for (int i = 0; i < grid.getCount(); i++) {
            assertNotEquals(mail, ((AppInfo) grid.getItemAtPosition(i)).componentName);
        }
    }

    @Test
    public void hiddenAppOpensWithAMatchingFinger() {
        // commit writes synchronously, so the hidden set and the touch-ID flag are in place before
        // the tap.
        Utilities.getPrefs(app).edit().putStringSet("hidden-app-set",
                Collections.singleton(mail.flattenToString()))
                .putBoolean("fingerprint_use_touch_id_for_access", true).commit();
        // The fingerprint feature, detected hardware, one enrolled finger and a secure keyguard
        // are all set, so every fingerprint precondition holds.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints =
                Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        // Tapping hidden Mail must not launch it directly.
        grid.performItemClick(null, mailPosition(), 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // A failed match shows fingerprint_failed in the status view and starts nothing.
        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.fingerprint_failed),
                ((TextView) home.findViewById(R.id.status)).getText().toString());

        // Only a successful match starts Mail, and the status view is then removed from the
        // activity.
        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mail, shadowOf(home).getNextStartedActivity().getComponent());
        assertNull(home.findViewById(R.id.status));
    }

    /**
     * This is a linear scan by component. It throws instead of returning -1, so a missing app
     * fails with a clear message.
     */
    private int mailPosition() {
        for (int i = 0; i < grid.getCount(); i++) {
            if (mail.equals(((AppInfo) grid.getItemAtPosition(i)).componentName)) {
                return i;
            }
        }
        throw new AssertionError("Mail is not on the home");
    }

    private void longPress(int position) {
        // The long-click listener is called directly with a null view, and the position is also
        // passed as the id. The assertion guarantees the sheet is open for the lookups that
        // follow.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        assertTrue(home.findViewById(R.id.editText) != null);
    }
}
