package com.velrovio.hexa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Collections;

/** The home's sheets: editing an app from a long press, and opening a protected app by finger. */
@RunWith(RobolectricTestRunner.class)
public class SheetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ComponentName mail;
    private PieLauncherActivity home;
    private GridView grid;

    @Before
    public void installMailAndStartHome() throws PackageManager.NameNotFoundException {
        mail = TestApps.install("org.example.mail", "Mail");
        ActivityInfo activity = app.getPackageManager().getActivityInfo(mail, 0);
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), info);
        home = Robolectric.setupActivity(PieLauncherActivity.class);
        grid = home.findViewById(R.id.apps_grid);
    }

    @Test
    public void editedLabelIsStoredAndShownAfterClosing() {
        longPress(mailPosition());
        ((EditText) home.findViewById(R.id.editText)).setText("Post");
        assertEquals("Post", Utilities.getUserLablesPrefs(home).getString(mail.flattenToString(), null));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(home.findViewById(R.id.editText));
        assertEquals("Post", ((AppInfo) grid.getItemAtPosition(mailPosition())).title);
    }

    @Test
    public void hiddenAppLeavesTheHomeOnceTheSheetCloses() {
        longPress(mailPosition());
        home.findViewById(R.id.hidden_view).performClick();
        assertEquals(Collections.singleton(mail.flattenToString()),
                Utilities.getPrefs(home).getStringSet("hidden-app-set", null));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < grid.getCount(); i++) {
            assertNotEquals(mail, ((AppInfo) grid.getItemAtPosition(i)).componentName);
        }
    }

    @Test
    public void hiddenAppOpensWithAMatchingFinger() {
        Utilities.getPrefs(app).edit().putStringSet("hidden-app-set",
                Collections.singleton(mail.flattenToString()))
                .putBoolean("fingerprint_use_touch_id_for_access", true).commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints =
                Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        grid.performItemClick(null, mailPosition(), 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        fingerprints.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.fingerprint_failed),
                ((TextView) home.findViewById(R.id.status)).getText().toString());

        fingerprints.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mail, shadowOf(home).getNextStartedActivity().getComponent());
        assertNull(home.findViewById(R.id.status));
    }

    private int mailPosition() {
        for (int i = 0; i < grid.getCount(); i++) {
            if (mail.equals(((AppInfo) grid.getItemAtPosition(i)).componentName)) {
                return i;
            }
        }
        throw new AssertionError("Mail is not on the home");
    }

    private void longPress(int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        assertTrue(home.findViewById(R.id.editText) != null);
    }
}
