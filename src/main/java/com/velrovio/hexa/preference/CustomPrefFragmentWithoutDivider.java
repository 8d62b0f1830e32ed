/*
 * Serves as a base preference screen that draws its list rows without dividers and connects mock
 * preview preferences to the unlock preview screen. While the fragment is resumed, each
 * MockPreference.View found under the keys from getMockPreferenceKeys gets a click listener that
 * launches UnlockPreviewActivity, and onStop detaches those listeners again. When that activity
 * returns an OK result, onActivityResult tells UnlockPreviewReporter whether the user left through
 * the back button. Subclasses can override getMockPreferenceKeys to wire other keys.
 */
package com.velrovio.hexa.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.velrovio.hexa.R;
import com.velrovio.hexa.mockup_preview.UnlockPreviewActivity;
import com.velrovio.hexa.mockup_preview.UnlockPreviewReporter;
import com.velrovio.hexa.preference.custom.mock.MockPreference;

public class CustomPrefFragmentWithoutDivider extends PreferenceFragment {

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The fragment's view exists by now, so the list with id android.R.id.list can be found; a
        // null divider removes the lines between rows.
        super.onActivityCreated(bundle);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);

    }

    protected String[] getMockPreferenceKeys() {
        // Holds one key, the mock preview key string. If looking up that string throws, null is
        // returned, and the resume and stop loops then do nothing.
        String keys[] = null;
        try {
            keys = new String[]{getString(R.string.mock_preview_preference_key)};
        } catch (Exception e) {

        }
        return keys;
    }

    @Override
    public void onResume() {
        super.onResume();
        String[] keys = getMockPreferenceKeys();
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (key != null) {
                    // findPreference returns null for a key not on this screen, and the instanceof
                    // check then skips it, as it skips any preference that is not a mock preview.
                    Preference pref = getPreferenceScreen().findPreference(key);
                    if (pref instanceof MockPreference.View) {
                        MockPreference.View view = (MockPreference.View) pref;
                        view.attachClickListener(new MockPreference.ClickListener() {
                            @Override
                            public void onUnlockPreviewButtonClicked(String placement) {
                                UnlockPreviewActivity.launch(CustomPrefFragmentWithoutDivider.this);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        String[] keys = getMockPreferenceKeys();
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (key != null) {
                    Preference pref = getPreferenceScreen().findPreference(key);
                    if (pref instanceof MockPreference.View) {
                        MockPreference.View view = (MockPreference.View) pref;
                        // Pairs with the attach in onResume, so a listener is only attached
                        // between resume and stop, and each resume attaches a fresh one.
                        view.detachClickListener();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result for the unlock preview's request is reported. A null intent or a
        // missing extra both count as closed with the back button.
        if (requestCode == UnlockPreviewActivity.RC_UNLOCK_PREVIEW
                && resultCode == Activity.RESULT_OK) {

            boolean isClosedWithBackButton = intent == null || intent.getBooleanExtra(UnlockPreviewActivity.EXTRA_CLOSED_BY_BACK_ARROW_KEY, true);

            UnlockPreviewReporter.reportUserClosedPurchasePreviewScreen(getActivity(), isClosedWithBackButton);
        }
    }
}
