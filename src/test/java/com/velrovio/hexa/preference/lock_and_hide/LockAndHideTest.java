/*
 * Covers the lock and hide flow from end to end. The entry screen shows a first-run password
 * screen, a PIN keypad or a fingerprint prompt, chosen from the stored PIN and the fingerprint
 * access flag. A correct PIN leads to the settings list, and the list leads on to the password
 * settings screen. The helpers chain these steps: openPasswordSettings stores the PIN 1234,
 * unlocks the list with it and follows the list's intent. start checks each started intent's
 * target class before building it, and each click or start is followed by idling the main looper.
 * Fingerprint cases set up Robolectric's shadow sensor first, then change its enrolled count.
 */
package com.velrovio.hexa.preference.lock_and_hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.PassCodeKeys;
import com.velrovio.hexa.R;
import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.preference.lock_and_hide.access.LockAndHideFingerPrintAccess;
import com.velrovio.hexa.preference.lock_and_hide.access.LockAndHidePinAccess;
import com.velrovio.hexa.preference.lock_and_hide.settings.FingerprintNotSetFragment;
import com.velrovio.hexa.preference.lock_and_hide.settings.LockAndHidePasswordSettingsScreen;
import com.velrovio.hexa.util.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** Lock & hide, reached from the root settings, with PINs typed on its keypad. */
@RunWith(RobolectricTestRunner.class)
public class LockAndHideTest {

    /**
     * One application and preference store per test instance. The PIN, the fingerprint flags and
     * the hide-widgets switch are all read back from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Utilities.getPrefs(app);

    @Test
    public void firstRunOffersTouchIdThroughTheSystemSettings() {
        // With the sensor present but no finger enrolled and no PIN stored, the entry screen shows
        // the new password screen.
        ShadowFingerprintManager sensor = fingerprintSensor();
        sensor.setDefaultFingerprints(0);
        Activity lock = openFromRoot();
        assertTrue(content(lock) instanceof LockAndHideNewPasswordFragment);

        lock.findViewById(R.id.menu_use_touch_id_tv).performClick();
        // The Touch ID row sends the user to the system fingerprint enrolment action and records
        // that it was opened.
        assertEquals("android.settings.FINGERPRINT_ENROLL", shadowOf(lock).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean("pref_fingerprint_opened", false));
    }

    @Test
    public void setPinAsksTwiceStoresItAndLeadsToTheList() {
        Activity lock = openFromRoot();
        // Set password swaps in the keypad through a fragment transaction, so the looper is idled
        // before typing.
        lock.findViewById(R.id.menu_set_password_tv).performClick();
        idle();
        // The first pair does not match, so nothing is stored and the keypad asks again.
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "1234", true);
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "5678", true);
        assertFalse(prefs.contains("pref_locked_app_set_password"));

        // A matching pair stores the PIN and shows the done screen. Its home screen button starts
        // LockAndHideScreen again, now on the list.
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "1234", true);
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "1234", true);
        assertEquals("1234", prefs.getString("pref_locked_app_set_password", null));
        assertTrue(content(lock) instanceof LockAndHidePasswordDoneFragment);

        lock.findViewById(R.id.password_done_home_screen_tv).performClick();
        Activity list = start(shadowOf(lock).getNextStartedActivity(), LockAndHideScreen.class);
        assertTrue(content(list) instanceof LockAndHideScreen.LockAndHideSettingsFragment);
    }

    @Test
    public void pinAccessOpensTheListOnlyForTheRightPin() {
        // With a PIN stored and fingerprint access off, the entry screen shows the PIN keypad.
        Utilities.setStringValue(app, "pref_locked_app_set_password", "1234");
        Activity lock = openFromRoot();
        assertTrue(content(lock) instanceof LockAndHidePinAccess);

        // A wrong PIN keeps the keypad shown, and only 1234 replaces it with the list.
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "4321", true);
        assertTrue(content(lock) instanceof LockAndHidePinAccess);
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "1234", true);
        assertTrue(content(lock) instanceof LockAndHideScreen.LockAndHideSettingsFragment);
    }

    @Test
    public void fingerprintAccessOpensTheListOrOffersThePin() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        Utilities.setStringValue(app, "pref_locked_app_set_password", "1234");
        // Fingerprint access also needs a PIN, which is stored first.
        LockUtils.Companion.setFingerprintTouchIdForAccessEnable(app, true);

        Activity lock = openFromRoot();
        assertTrue(content(lock) instanceof LockAndHideFingerPrintAccess);
        // Use password leaves the fingerprint screen for the keypad.
        lock.findViewById(R.id.fingerprint_use_password_layout).performClick();
        idle();
        assertTrue(content(lock) instanceof LockAndHidePinAccess);
        // The sensor no longer listens for the screen that was left.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);

        // A new entry screen listens again, and a successful scan shows the list without a PIN.
        lock = openFromRoot();
        sensor.authenticationSucceeds();
        idle();
        assertTrue(content(lock) instanceof LockAndHideScreen.LockAndHideSettingsFragment);
    }

    @Test
    public void listStoresHideWidgetsAndOpensPasswordSettings() {
        PreferenceFragment list = (PreferenceFragment) content(openList());
        // The hide-widgets switch is stored under its own key as a boolean.
        click(list, "pref_hide_widgets_too");
        assertTrue(prefs.getBoolean("pref_hide_widgets_too", false));

        // The password settings row starts LockAndHidePasswordSettingsScreen instead of swapping a
        // fragment.
        click(list, "pref_lock_password_settings");
        Intent started = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(LockAndHidePasswordSettingsScreen.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void changePinAsksForTheOldOneFirst() {
        Activity screen = openPasswordSettings();
        // openPasswordSettings has already stored 1234. Changing the PIN first asks for the stored
        // one, so 5678 twice changes nothing.
        click(passwordPrefs(screen), "fingerprint_change_password");
        idle();
        PassCodeKeys.type(screen.findViewById(R.id.pass_code_view), "5678", true);
        PassCodeKeys.type(screen.findViewById(R.id.pass_code_view), "5678", true);
        assertEquals("1234", prefs.getString("pref_locked_app_set_password", null));

        // The old PIN, then a matching new pair, stores 5678 and shows the done title.
        PassCodeKeys.type(screen.findViewById(R.id.pass_code_view), "1234", true);
        PassCodeKeys.type(screen.findViewById(R.id.pass_code_view), "5678", true);
        PassCodeKeys.type(screen.findViewById(R.id.pass_code_view), "5678", true);
        assertEquals("5678", prefs.getString("pref_locked_app_set_password", null));
        assertEquals(screen.getString(R.string.fingerprint_password_done_title_2),
                ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        // Got it navigates up, to the Lock & hide list.
        assertEquals(LockAndHideScreen.class.getName(), screen.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void fingerprintRowsEnrolAndTurnFingerprintAccessOnAndOff() {
        fingerprintSensor();
        Activity screen = openPasswordSettings();
        // The change Touch ID row starts the system fingerprint enrolment action.
        click(passwordPrefs(screen), "fingerprint_change_touch_id");
        assertEquals("android.settings.FINGERPRINT_ENROLL", shadowOf(screen).getNextStartedActivity().getAction());

        // With a finger enrolled, each click flips fingerprint access, first on and then off.
        click(passwordPrefs(screen), "fingerprint_use_touch_id_for_access");
        assertTrue(LockUtils.Companion.isFingerprintTouchIdForAccessEnable(app));
        click(passwordPrefs(screen), "fingerprint_use_touch_id_for_access");
        assertFalse(LockUtils.Companion.isFingerprintTouchIdForAccessEnable(app));
    }

    @Test
    public void withNoFingerprintEnrolledTheNoticeShowsAndAccessStaysOff() {
        // setDefaultFingerprints is called after fingerprintSensor, so its count of 0 overrides
        // the one finger set there.
        fingerprintSensor().setDefaultFingerprints(0);
        Activity screen = openPasswordSettings();
        click(passwordPrefs(screen), "fingerprint_use_touch_id_for_access");
        idle();
        // With no finger enrolled, the switch shows the notice in container_top and does not turn
        // access on.
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container_top) instanceof FingerprintNotSetFragment);
        assertFalse(LockUtils.Companion.isFingerprintTouchIdForAccessEnable(app));
    }

    @Test
    public void theNoticeAndTheSwitchOutliveARecreatedScreen() {
        fingerprintSensor().setDefaultFingerprints(0);
        ActivityController<LockAndHidePasswordSettingsScreen> controller = passwordSettingsController();
        click(passwordPrefs(controller.get()), "fingerprint_use_touch_id_for_access");
        // Recreating the screen keeps the notice shown.
        Activity screen = controller.recreate().get();
        idle();
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container_top) instanceof FingerprintNotSetFragment);

        // Cancel closes the notice. Clicking the switch again shows it again, so the switch still
        // acts after the recreate.
        screen.findViewById(R.id.cancel_tv).performClick();
        idle();
        click(passwordPrefs(screen), "fingerprint_use_touch_id_for_access");
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.container_top) instanceof FingerprintNotSetFragment);
    }

    @Test
    public void afterTheNoticeAndAnEnrolmentAccessTurnsOnOnceThenFollowsTheSwitch() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        sensor.setDefaultFingerprints(0);
        ActivityController<LockAndHidePasswordSettingsScreen> screen = passwordSettingsController();
        click(passwordPrefs(screen.get()), "fingerprint_use_touch_id_for_access");
        // Enrolling a finger while the notice is pending turns access on when the screen resumes.
        sensor.setDefaultFingerprints(1);
        screen.pause().resume();
        assertTrue(LockUtils.Companion.isFingerprintTouchIdForAccessEnable(app));

        // Turning the switch off then holds across another pause and resume, so the enrolment
        // turns access on only once.
        click(passwordPrefs(screen.get()), "fingerprint_use_touch_id_for_access");
        screen.pause().resume();
        assertFalse(LockUtils.Companion.isFingerprintTouchIdForAccessEnable(app));
    }

    @Test
    public void lockedIntentOpensItsTargetOnlyAfterThePin() {
        Utilities.setStringValue(app, "pref_locked_app_set_password", "1234");
        Activity caller = Robolectric.setupActivity(Activity.class);
        Intent target = new Intent(caller, LockAndHidePasswordSettingsScreen.class);
        // openLockedIntent starts LockAndHideScreen, which start checks, rather than the target
        // itself.
        LockUtils.Companion.openLockedIntent(caller, target);

        Activity lock = start(shadowOf(caller).getNextStartedActivity(), LockAndHideScreen.class);
        assertTrue(content(lock) instanceof LockAndHidePinAccess);
        // Once the right PIN is typed, the target is started and the lock screen finishes.
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "1234", true);
        assertEquals(target.getComponent(), shadowOf(lock).getNextStartedActivity().getComponent());
        assertTrue(lock.isFinishing());
    }

    /** A sensor with one enrolled finger, behind a secure lock screen. */
    private ShadowFingerprintManager fingerprintSensor() {
        // The fingerprint feature flag, a secure keyguard and detected hardware are each set so
        // that fingerprint options are offered. One enrolled finger is the default, and callers
        // lower it afterwards.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * Opens lock and hide from the root settings row and builds the activity its intent names.
     */
    private static Activity openFromRoot() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        click((PreferenceFragment) content(settings), "lock_and_hide");
        return start(shadowOf(settings).getNextStartedActivity(), LockAndHideScreen.class);
    }

    /**
     * Reaches the list by storing PIN 1234 and typing it on the keypad that the entry screen then
     * shows.
     */
    private static Activity openList() {
        Utilities.setStringValue(RuntimeEnvironment.getApplication(), "pref_locked_app_set_password", "1234");
        Activity lock = openFromRoot();
        PassCodeKeys.type(lock.findViewById(R.id.pass_code_view), "1234", true);
        return lock;
    }

    /**
     * Follows the list's password settings row into a built LockAndHidePasswordSettingsScreen.
     */
    private static Activity openPasswordSettings() {
        PreferenceFragment list = (PreferenceFragment) content(openList());
        click(list, "pref_lock_password_settings");
        return start(shadowOf(list.getActivity()).getNextStartedActivity(), LockAndHidePasswordSettingsScreen.class);
    }

    /** The password settings started again with the intent that the list starts them with. */
    private static ActivityController<LockAndHidePasswordSettingsScreen> passwordSettingsController() {
        // A controller is returned so tests can pause, resume or recreate the screen. Building
        // from the original intent keeps any extras the list passed.
        return Robolectric.buildActivity(LockAndHidePasswordSettingsScreen.class, openPasswordSettings().getIntent()).setup();
    }

    private static PreferenceFragment passwordPrefs(Activity screen) {
        // The password settings screen hosts its rows in container_preferences, not as the
        // activity content.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.container_preferences);
    }

    private static Activity start(Intent intent, Class<? extends Activity> activityClass) {
        // Fails here when a step starts the wrong screen, rather than at a later cast.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    private static Fragment content(Activity activity) {
        // Single-pane screens hold their current fragment as the activity content.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment fragment, String key) {
        // The click needs the fragment's preference screen as its parent, and the idle lets any
        // fragment swap it triggers finish.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    private static void idle() {
        // Runs all queued main looper tasks, so transactions and posted callbacks land before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
