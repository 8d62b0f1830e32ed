/*
 * Lets the user choose a four-digit PIN and stores it under the preference
 * "pref_locked_app_set_password". onViewCreated picks the flow. When no PIN is stored, or the
 * HOME_FRAGMENT argument names LockAndHideNewPasswordFragment, entry starts at once; otherwise
 * verifyPassword first asks for the current PIN. A matching PIN swaps the pass-code view's done
 * listener for the one from setPassword. That listener collects the new PIN twice in firstInput
 * and secondInput, saves it on a match, and replaces the screen with
 * LockAndHidePasswordDoneFragment, handing on the same HOME_FRAGMENT value.
 */
package com.velrovio.hexa.preference.lock_and_hide;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

import in.arjsna.passcodeview.PassCodeView;

public class LockAndHideSetNewPasswordFragment extends Fragment {
    View mView;

    PassCodeView passwordInputView;
    TextView promptView;

    private String checkPasswordInput = null;
    /**
     * First of the two entries; null means the next accepted entry is taken as the first one
     * rather than as the confirmation.
     */
    private String firstInput = null;
    private String secondInput = null;
    PassCodeView.TextChangeListener textChangeListener = null;

    /**
     * Argument key whose value is the simple class name of the screen that opened this one; it
     * decides whether verification is skipped and is passed on to the done screen.
     */
    public static String HOME_FRAGMENT = "HOME_FRAGMENT";
    private String homeFragmentValue;

    public LockAndHideSetNewPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.input_pasword_fragment_main, null);
        getActivity().getActionBar().setTitle(R.string.fingerprint_set_password);
        passwordInputView = mView.findViewById(R.id.pass_code_view);
        promptView = mView.findViewById(R.id.password_prompt_view);
        Typeface typeface = Typeface.createFromAsset(mView.getResources().getAssets(),"fonts/Poppins-Regular.ttf");
        passwordInputView.setTypeFace(typeface);
        promptView.setTypeface(typeface);

        return mView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            homeFragmentValue = arguments.getString(HOME_FRAGMENT);
        }

        // Verification is skipped only when there is no PIN to check against, or when opened from
        // LockAndHideNewPasswordFragment.
        if (!haveSetPassword(getActivity())) {
            reset();
            setPassword();
        }
        else if (homeFragmentValue != null && homeFragmentValue.equals(LockAndHideNewPasswordFragment.class.getSimpleName())){
            reset();
            setPassword();
        }
        else {
            verifyPassword();
        }
    }

    public static boolean haveSetPassword(Context context)
    {
        // Any non-null stored value counts as a set password.
        String keypass = Utilities.getPrefs(context).getString("pref_locked_app_set_password", null);
        if ( keypass == null )
        {
            return false;
        }

        return true;
    }

    private void verifyPassword() {
        // The stored PIN is read once, when the listener is installed, so the listener keeps
        // comparing against that value.
        String keypass = Utilities.getPrefs(getActivity()).getString("pref_locked_app_set_password", null);
        passwordInputView.setOnDoneListener(new PassCodeView.DonePressed() {
            @Override
            public void onPressed(String text) {
                if (text.length() == 4) {
                    if (text.equals(keypass)) {
                        // Replacing the listener means the next done press starts new-PIN entry;
                        // reset then switches the prompt to the set-new-password text.
                        setPassword();
                        reset();
                    }
                    else {
                        error();
                    }
                }
                else {
                    error();
                }
            }
        });
    }

    private void setPassword() {
        passwordInputView.setOnDoneListener(new PassCodeView.DonePressed() {
            @Override
            public void onPressed(String text) {
                if (text.length() == 4) {

                    // Example: 1234 is stored as firstInput and the prompt asks to re-enter. A
                    // second 1234 saves it and leaves the screen, while 1243 clears both entries,
                    // shows a toast and restarts at the first entry.
                    if (firstInput == null) {
                        //first setting password
                        firstInput = text;
                        setPasswordAgain();
                    }
                    else if (firstInput != null) {
                        // confirm password
                        secondInput = text;
                        if (secondInput.equals(firstInput)) {
                            Utilities.setStringValue(getActivity(), "pref_locked_app_set_password", secondInput);
                            firstInput = null;
                            secondInput = null;
                            reset();
                            finishedSetPassword();
                        }
                        else {
                            firstInput = null;
                            secondInput = null;
                            Toast.makeText(getActivity(), getResources().getText(R.string.settings_kids_mode_enter_password_different), Toast.LENGTH_LONG).show();
                            reset();
                        }
                    }
                }
                else {
                    reset();
                }
            }
        });
        // Clearing after installing the listener drops any half-finished pair, so entry always
        // starts with a first PIN.
        firstInput = null;
        secondInput = null;
    }

    public void setPasswordAgain() {
        // After the fragment is detached there is no activity to load strings from, so the view is
        // left unchanged.
        if (getActivity() != null) {
            passwordInputView.reset();
            promptView.setText(getResources().getText(R.string.fingerprint_re_enter_password));
        }
    }

    public void reset() {
        if (getActivity() != null) {
            passwordInputView.reset();
            promptView.setText(getResources().getText(R.string.fingerprint_set_new_password));
        }
    }

    public void error() {
        // Only marks the view as in error; the typed digits are not cleared here.
        passwordInputView.setError(true);
    }

    private void finishedSetPassword() {
        // The replacement is not added to the back stack, so back does not return to PIN entry.
        Fragment f = new LockAndHidePasswordDoneFragment();

        Bundle bundle = new Bundle();
        bundle.putString(HOME_FRAGMENT, homeFragmentValue);
        f.setArguments(bundle);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, f);
        ft.commit();
    }
}
