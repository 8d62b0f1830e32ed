/*
 * Shows the notification badging setting and keeps its summary, widget frame and click action in
 * step with two secure settings: whether badging is on, and whether this app's
 * NotificationListener appears in the enabled-listeners list. The activity installs
 * NotificationsSettingsFragment. When the badging resource flag is set, that fragment creates an
 * IconBadgingObserver bound to the badging ButtonPreference. The observer rewrites that preference
 * on each setting change. On click it either opens the system notification-listener settings
 * directly or shows NotificationAccessConfirmation, whose positive button opens the same screen.
 * The observer is registered in the fragment's onCreate and unregistered in its onDestroy.
 */
package com.velrovio.hexa.preference.icons;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.MenuItem;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.android.launcher3.notification.NotificationListener;
import com.android.launcher3.util.SettingsObserver;
import com.android.launcher3.views.ButtonPreference;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.CustomPrefFragmentWithoutDivider;

/**
 * Notification badging settings screen. It hosts NotificationsSettingsFragment and opens any
 * sub-preference that names a fragment.
 */
public class Notifications extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the saved fragment itself, so adding a fresh
        // one here would stack a second copy over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotificationsSettingsFragment())
                    .commit();
        }
    }

    /**
     * Instantiates the fragment class named by the preference, passing the preference's extras as
     * arguments. A DialogFragment is shown as a dialog tagged with the preference key. Any other
     * fragment replaces the content and goes on the back stack under that key, so Back returns to
     * the calling screen. Returning true tells the caller the request was handled.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        final Fragment fragment =
                Fragment.instantiate(this, pref.getFragment(), args);

        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getFragmentManager(), pref.getKey());
        } else {
            // Replace the existing Fragment with the new Fragment
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .addToBackStack(pref.getKey())
                    .commit();
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home item is the Up arrow that the fragment enables on the action bar, so it behaves
        // like Back: it pops a pushed sub-screen or finishes the activity.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static class NotificationsSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        private ActionBar actionBar;
        private IconBadgingObserver mIconBadgingObserver;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Preferences on this screen read and write the named shared-preferences file rather
            // than the default one.
            getPreferenceManager().setSharedPreferencesName("com.android.launcher3.prefs");
            addPreferencesFromResource(R.xml.preferences_notifications);

            ContentResolver resolver = getActivity().getContentResolver();

            actionBar = getActivity().getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            ButtonPreference iconBadgingPref =
                    (ButtonPreference) findPreference(ICON_BADGING_PREFERENCE_KEY);
            // With the flag off, the preference is removed and no observer is made, so
            // mIconBadgingObserver stays null; onDestroy checks for that.
            if (!getResources().getBoolean(R.bool.notification_badging_enabled)) {
                getPreferenceScreen().removePreference(iconBadgingPref);
            } else {
                mIconBadgingObserver = new IconBadgingObserver(
                        iconBadgingPref, resolver, getFragmentManager());
                // The observer gets the badging key plus the enabled-listeners key.
                mIconBadgingObserver.register(NOTIFICATION_BADGING, NOTIFICATION_ENABLED_LISTENERS);
            }

        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            // Unregistering stops further callbacks into a preference whose screen is being torn
            // down; nulling guards against a second unregister.
            if (mIconBadgingObserver != null) {
                mIconBadgingObserver.unregister();
                mIconBadgingObserver = null;
            }
            super.onDestroy();
        }


        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return false;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            return false;
        }

    }

    private static class IconBadgingObserver extends SettingsObserver.Secure
                                            implements Preference.OnPreferenceClickListener {

        private final ButtonPreference mBadgingPref;
        private final ContentResolver mResolver;
        private final FragmentManager mFragmentManager;
        /**
         * Starts true and is recomputed only while badging is on, so when badging is off the last
         * computed value is kept and still decides the widget frame and click handler.
         */
        private boolean serviceEnabled = true;


        public IconBadgingObserver(ButtonPreference badgingPref, ContentResolver resolver,
                FragmentManager fm) {
            super(resolver);
            mBadgingPref = badgingPref;
            mResolver = resolver;
            mFragmentManager = fm;
        }

        /**
         * Case table: badging off gives the off summary; badging on with the listener enabled
         * gives the on summary and hides the widget frame; badging on without it gives the
         * missing-access summary, shows the frame and installs this as click handler.
         */
        @Override
        public void onSettingChanged(boolean isNotificationBadgingEnabled) {
            int summaryResId = isNotificationBadgingEnabled
                    ? R.string.icon_badging_desc_on_en
                    : R.string.icon_badging_desc_off_en;

            if (isNotificationBadgingEnabled) {
                // Check if the listener is enabled.
                String listeners = Settings.Secure.getString(mResolver,
                        NOTIFICATION_ENABLED_LISTENERS);
                ComponentName myListener = new ComponentName(
                        mBadgingPref.getContext(), NotificationListener.class);
                // A null list counts as not enabled. The list is searched as plain text for either
                // the full or the short flattened form of this app's listener component, so either
                // spelling counts as a match.
                serviceEnabled = listeners != null && (listeners.contains(myListener.flattenToString())
                        || listeners.contains(myListener.flattenToShortString()));
                if (!serviceEnabled) {
                    // If the listener is not enabled, show the missing access summary and
                    // prompt the user to grant permission on click.
                    summaryResId = R.string.title_missing_notification_access_en;
                }
            }

            mBadgingPref.setWidgetFrameVisible(!serviceEnabled);
            // On Oreo and later with access granted, the preference gets no click handler here.
            // Before Oreo, this observer always handles the click.
            mBadgingPref.setOnPreferenceClickListener(
                    serviceEnabled && Utilities.ATLEAST_OREO ? null : this);
            mBadgingPref.setSummary(summaryResId);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Only reached on Oreo and later when access is missing, because otherwise no handler
            // is set. Before Oreo, granted access opens the listener settings directly and missing
            // access shows the dialog.
            if (!Utilities.ATLEAST_OREO && serviceEnabled) {
                // Try sending the intent to directly launch the notification access settings
                // activity.
                ComponentName myListener = new ComponentName(
                        preference.getContext(), NotificationListener.class);
                // NEW_TASK is needed in case the preference's context is not an Activity. The
                // extra carries this app's flattened listener component.
                Intent listenerSettings =
                        new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(":settings:fragment_args_key", myListener.flattenToString());
                preference.getContext().startActivity(listenerSettings);
            } else {
                // Prompt the user to grant permission
                new NotificationAccessConfirmation().show(mFragmentManager, "notification_access");
            }
            // True marks the click as consumed.
            return true;
        }
    }

    /**
     * Dialog to prompt user to grant notification access
     */
    public static class NotificationAccessConfirmation extends DialogFragment
            implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            // The app name is formatted into the message string.
            String msg = context.getString(R.string.msg_missing_notification_access_en,
                    context.getString(R.string.derived_app_name));

            return new AlertDialog.Builder(context)
                    .setTitle(R.string.title_missing_notification_access_en)
                    .setMessage(msg)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.title_change_settings_en, this)
                    .create();
        }

        /**
         * Only the positive button has this listener, so the which-button argument is not checked.
         */
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ComponentName myListener = new ComponentName(
                    getActivity(), NotificationListener.class);

            Intent listenerSettings =
                    new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(":settings:fragment_args_key", myListener.flattenToString());
            getActivity().startActivity(listenerSettings);
        }
    }


    /**
     * Secure-settings key whose value lists the enabled notification listeners as one string.
     */
    private static final String NOTIFICATION_ENABLED_LISTENERS = "enabled_notification_listeners";
    public static final String NOTIFICATION_BADGING = "notification_badging";
    private static final String ICON_BADGING_PREFERENCE_KEY = "pref_icon_badging";
}
