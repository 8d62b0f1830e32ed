/*
 * Asks for the stored four-digit PIN before opening the lock-and-hide settings. If no PIN is
 * stored, it queues a replacement by LockAndHideSetNewPasswordFragment. Otherwise the pass-code
 * done listener compares each four-digit entry with the stored value. A match replaces the screen
 * with LockAndHideSettingsFragment, a mismatch marks an error, and any other length clears the
 * input.
 */
package com.velrovio.hexa.preference.lock_and_hide.access;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;
import com.velrovio.hexa.preference.lock_and_hide.LockAndHideScreen;
import com.velrovio.hexa.preference.lock_and_hide.LockAndHideSetNewPasswordFragment;

import in.arjsna.passcodeview.PassCodeView;

public class LockAndHidePinAccess extends Fragment {
    View mView;

    PassCodeView passwordInputView;
    TextView promptView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.input_pasword_fragment_main, null);

        // commit only schedules the replacement, so the rest of this method still runs and builds
        // a view that is then swapped out.
        if (!haveSetPassword(getActivity())) {
            LockAndHideSetNewPasswordFragment f = new LockAndHideSetNewPasswordFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(android.R.id.content, f);
            ft.commit();
        }

        passwordInputView = mView.findViewById(R.id.pass_code_view);
        promptView = mView.findViewById(R.id.password_prompt_view);

        Typeface typeface = Typeface.createFromAsset(mView.getResources().getAssets(),
                "fonts/Poppins-Regular.ttf");
        passwordInputView.setTypeFace(typeface);
        promptView.setTypeface(typeface);
        verifyPassword();
        return mView;
    }

    /**
     * Any non-null stored value counts as set, the same check LockAndHideSetNewPasswordFragment
     * makes.
     */
    public static boolean haveSetPassword(Context context)
    {
        String keypass = Utilities.getPrefs(context).getString("pref_locked_app_set_password", null);
        if ( keypass == null )
        {
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the action bar again in case a previous screen in this activity hid it, as the
        // fingerprint screen does in onResume.
        getActivity().getActionBar().show();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    private void verifyPassword() {
        // Read once when the listener is installed; the comparison uses this captured value.
        String keypass = Utilities.getPrefs(getActivity()).getString("pref_locked_app_set_password", null);
        passwordInputView.setOnDoneListener(new PassCodeView.DonePressed() {
            @Override
            public void onPressed(String text) {
                if (text.length() == 4) {
                    if (text.equals(keypass)) {
                        // The settings screen is not put on the back stack, so back does not lead
                        // to the PIN prompt again; reset clears the outgoing view's digits.
                        finishedverification();
                        reset();
                    } else {
                        error();
                    }
                }
                else {
                    reset();
                }
            }
        });
    }

    public void reset() {
        passwordInputView.reset();
    }

    public void error() {
        passwordInputView.setError(true);
    }

    private void finishedverification() {
        Fragment f = new LockAndHideScreen.LockAndHideSettingsFragment();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, f);
        ft.commit();
    }
}
