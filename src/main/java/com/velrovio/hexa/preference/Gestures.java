/*
 * Shows the gesture settings screen, placing GesturesSettingsFragment in the content area on first
 * creation. A preference that names a fragment opens it as a dialog or as a replacement pushed on
 * the back stack. The nested fragment shows each gesture's stored action name as its summary and
 * refreshes it through a shared-preference listener that lives from onCreate to onDestroy. A click
 * on a gesture row opens either KummyActivity or a GesturesDialog. A choice in that dialog stores
 * the action and its display name, then reloads every summary.
 */
package com.velrovio.hexa.preference;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.android.launcher3.SettingsActivity;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.KummyActivity;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.gestures.GesturesDialog;

public class Gestures extends SettingsActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment on its own, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(
                    android.R.id.content, new GesturesSettingsFragment()).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference preference) {
        // Builds the fragment class named by the preference's fragment attribute and hands it the
        // preference's extras.
        Fragment f = Fragment.instantiate(this,
                preference.getFragment(), preference.getExtras());
        // A DialogFragment is shown over this screen, tagged with the preference key. Any other
        // fragment replaces the content and is pushed on the back stack, so Back returns here.
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).show(getFragmentManager(), preference.getKey());
        } else {
            getFragmentManager().beginTransaction().replace(android.R.id.content, f)
                    .addToBackStack(preference.getKey()).commit();
        }

        // True tells the caller the request was handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's Up arrow acts like Back: it pops a pushed fragment, or leaves
                // the activity if none was pushed.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fragment holding the gesture list. It must run inside an activity that has an action bar,
     * since onCreate calls methods on it.
     */
    public static class GesturesSettingsFragment extends CustomPrefFragmentWithoutDivider
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private ActionBar actionBar;

        /**
         * Rows for six of the seven gestures. pref_home_button has no field and is looked up where
         * it is needed.
         */
        Preference one_up, one_down, two_up, two_down, double_tap, long_press;
        Boolean recreate = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before addPreferencesFromResource, so the loaded preferences read and write
            // this named file.
            getPreferenceManager().setSharedPreferencesName(
                    "com.android.launcher3.prefs");

            addPreferencesFromResource(R.xml.preferences_gestures);


            this.actionBar = getActivity().getActionBar();
            // Enables the Up arrow that the activity's onOptionsItemSelected handles.
            this.actionBar.setDisplayHomeAsUpEnabled(true);



            // SharedPreferences keeps only weak references to its listeners, so the listener is
            // kept in a field. It is removed again in onDestroy.
            Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);

            // Each key must exist in preferences_gestures, because the setter calls below
            // dereference every result.
            one_up = findPreference("pref_swipe_one_finger_up");
            one_down = findPreference("pref_swipe_one_finger_down");
            two_up = findPreference("pref_swipe_two_finger_up");
            two_down = findPreference("pref_swipe_two_finger_down");
            double_tap = findPreference("pref_double_tap");
            long_press = findPreference("pref_long_tap");

            one_up.setOnPreferenceChangeListener(this);
            one_down.setOnPreferenceChangeListener(this);
            two_up.setOnPreferenceChangeListener(this);
            two_down.setOnPreferenceChangeListener(this);
            double_tap.setOnPreferenceChangeListener(this);
            long_press.setOnPreferenceChangeListener(this);

            one_up.setOnPreferenceClickListener(this);
            one_down.setOnPreferenceClickListener(this);
            two_up.setOnPreferenceClickListener(this);
            two_down.setOnPreferenceClickListener(this);
            double_tap.setOnPreferenceClickListener(this);
            long_press.setOnPreferenceClickListener(this);
            // The home button row needs only a click listener, so it gets no change listener.
            findPreference("pref_home_button").setOnPreferenceClickListener(this);

            setSummaryToAll();

            // When KummyActivity.getIsPremium returns false, the two-finger swipes and long press
            // use the pro row layout. A click on those rows then goes to KummyActivity.
            if(!KummyActivity.getIsPremium(getActivity())) {
                two_up.setLayoutResource(R.layout.preference_material_settings_pro);
                two_down.setLayoutResource(R.layout.preference_material_settings_pro);
                long_press.setLayoutResource(R.layout.preference_material_settings_pro);
            }
        }

        private void setSummary(ListPreference pref, String defaultValue) {

        }

        private void setSummaryToAll() {
            // Refreshes all seven gesture rows, pref_home_button included.
            updateGestureItem("pref_double_tap");
            updateGestureItem("pref_home_button");
            updateGestureItem("pref_long_tap");
            updateGestureItem("pref_swipe_one_finger_down");
            updateGestureItem("pref_swipe_one_finger_up");
            updateGestureItem("pref_swipe_two_finger_down");
            updateGestureItem("pref_swipe_two_finger_up");
        }

        SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                // A null key is ignored, because a switch on a null String throws
                // NullPointerException.
                if(s == null) return;
                // Only the seven gesture keys cause a refresh. Other keys are ignored, the
                // ActionName keys among them.
                switch (s){
                    case "pref_double_tap":
                        updateGestureItem("pref_double_tap");
                        break;
                    case "pref_home_button":
                        updateGestureItem("pref_home_button");
                        break;
                    case "pref_long_tap":
                        updateGestureItem("pref_long_tap");
                        break;
                    case "pref_swipe_one_finger_down":
                        updateGestureItem("pref_swipe_one_finger_down");
                        break;
                    case "pref_swipe_one_finger_up":
                        updateGestureItem("pref_swipe_one_finger_up");
                        break;
                    case "pref_swipe_two_finger_down":
                        updateGestureItem("pref_swipe_two_finger_down");
                        break;
                    case "pref_swipe_two_finger_up":
                        updateGestureItem("pref_swipe_two_finger_up");
                        break;
                }
            }
        };

        private void updateGestureItem(String gesture){
            // A missing name falls back to the app drawer string for pref_swipe_one_finger_up and
            // to the not-set string for any other gesture. For example, pref_double_tap with
            // nothing stored under pref_double_tapActionName shows
            // double_tap_to_lock_method_not_set_en.
            String defaultName = getString("pref_swipe_one_finger_up".equalsIgnoreCase(gesture) ? R.string.action_app_drawer_en : R.string.double_tap_to_lock_method_not_set_en);

            // The display name of a gesture's action is stored under the gesture key plus "ActionName"
            String gestureName = Utilities.getPrefs(getActivity()).getString(
                    gesture + "ActionName", defaultName);

            Preference pref = findPreference(gesture);
            // A key that is not on this screen is skipped.
            if(pref != null) {
                pref.setSummary(gestureName);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object o) {
            // Accepts every new value, so it is saved as given.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // The branches are checked in order. When getIsPremium is false, home button, long
            // press and the two-finger swipes open KummyActivity and stop here. Otherwise five
            // gestures open the dialog directly. Long press is not in the second list, so it falls
            // through to the third branch.
            if(("pref_home_button".equals(preference.getKey()) || "pref_long_tap".equals(preference.getKey()) || "pref_swipe_two_finger_down".equals(preference.getKey()) || "pref_swipe_two_finger_up".equals(preference.getKey())) && !KummyActivity.getIsPremium(getActivity())) {
                KummyActivity.open(getActivity(), 2);
                return true;
            }else if("pref_double_tap".equals(preference.getKey()) || "pref_home_button".equals(preference.getKey()) || "pref_swipe_one_finger_down".equals(preference.getKey())
                    || "pref_swipe_one_finger_up".equals(preference.getKey()) || "pref_swipe_two_finger_down".equals(preference.getKey())
                    || "pref_swipe_two_finger_up".equals(preference.getKey())) {
                 showGesturesDialog(preference.getKey());
                return true;
            }else if("pref_long_tap".equals(preference.getKey())) {

                // Kept final so the OK button's listener can use it later.
                final String key = preference.getKey();



                // When Utilities.homePopup returns true, the user must first confirm: OK turns
                // pref_use_popup_on_home off and then opens the dialog, while Cancel does nothing.
                if(Utilities.homePopup(getActivity())){
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.msg_home_popup_enabled_message_en)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override public void onClick(
                                        DialogInterface dialog, int which) {
                                    Utilities.setBooleanValue(getActivity(), "pref_use_popup_on_home", false);
                                    showGesturesDialog(key);
                                }
                            })
                            .create().show();
                }else {
                    showGesturesDialog(key);
                }
                return true;
            }

            // For any other key, false leaves the click to the default handling.
            return false;
        }


        /**
         * Holds only the most recently opened dialog; each call replaces it.
         */
        GesturesDialog gesturesDialog;

        private void showGesturesDialog(String gesture){

            // The current action defaults to "3" for pref_swipe_one_finger_up and to an empty
            // string for the others.
            String currentAction = Utilities.getPrefs(getActivity()).getString(gesture, "pref_swipe_one_finger_up".equalsIgnoreCase(gesture)?("3"):(""));
            gesturesDialog = new GesturesDialog();
            // The gesture key and its current action travel to the dialog packed into the fragment
            // tag by buildTagData.
            gesturesDialog.show(getActivity().getFragmentManager(), GesturesDialog.buildTagData(gesture, currentAction));
            gesturesDialog.setDataListener(new GesturesDialog.DataListener() {
                @Override
                public void onDataSetClicked(String gesture, String actionName, String action) {
                    // A null or empty gesture writes nothing.
                    if(gesture == null || gesture.isEmpty()){
                        return;
                    }

                    // Saves the display name under the gesture key plus ActionName, then the
                    // action itself under the plain gesture key. setSummaryToAll then reloads
                    // every row's text from preferences.
                    Utilities.setStringValue(getActivity(), gesture + "ActionName", actionName);

                    Utilities.setStringValue(getActivity(), gesture, action);
                    setSummaryToAll();

                }


                @Override
                public void onDataSetCancelled() {

                }
            });
        }

        @Override
        public void onResume() {
            if(recreate){
                recreate = false;
                getActivity().recreate();
            }
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Pairs with the registration in onCreate, so a destroyed fragment gets no more
            // refresh callbacks.
            Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        }

    }


}
