/*
 * The first lock-and-hide screen, shown when no password exists, offering two ways to set one:
 * enrolling a fingerprint in system settings, or opening LockAndHideSetNewPasswordFragment for a
 * PIN. initView has to run before initListeners, because the listeners are attached to the views
 * it looks up. On devices without fingerprint support the fingerprint option is removed and the
 * password option is centred.
 */
package com.velrovio.hexa.preference.lock_and_hide;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.android.launcher3.fingerprint.FingerprintUtils;
import com.velrovio.hexa.R;

public class LockAndHideNewPasswordFragment extends Fragment {

    private TextView setTouchIdTextView;
    private TextView setPasswordTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lock_and_hide_set_password_main, null);
        initView(view);
        initListeners();
        if(!FingerprintUtils.checkFingerprintCompatibility(getActivity())) {
            hideTouchIdTextView();
            centerSetPasswordTextView();
        }
        return view;
    }

    private void initView(View view){
        setTouchIdTextView = view.findViewById(R.id.menu_use_touch_id_tv);
        setPasswordTextView = view.findViewById(R.id.menu_set_password_tv);
    }

    private void initListeners(){
        setTouchIdTextView.setOnClickListener(view -> {
            openSecuritySettings();
        });
        setPasswordTextView.setOnClickListener(view -> {
            openSetNewPasswordFragment();
        });
    }

    private void hideTouchIdTextView(){
        setTouchIdTextView.setVisibility(View.GONE);
    }

    /**
     * Swaps end alignment for horizontal centring on the existing RelativeLayout params.
     * removeRule requires API 17 or higher.
     */
    private void centerSetPasswordTextView(){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) setPasswordTextView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        setPasswordTextView.setLayoutParams(params);
    }

    /**
     * Records pref_fingerprint_opened, which LockAndHideScreen combines with a ready sensor to
     * decide that a password exists. On P and above it tries fingerprint enrolment and falls back
     * to general security settings if that intent fails; older devices go straight to security
     * settings. It then recreates the host activity so its onCreate chooses a screen again.
     */
    private void openSecuritySettings(){
        Utilities.getPrefs(getActivity()).edit().putBoolean("pref_fingerprint_opened", true).apply();
        // Open Android Security Settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                startActivity(new Intent("android.settings.FINGERPRINT_ENROLL"));
            } catch (Exception ex){
                startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
            }
        } else {
            // Pre P, devices
            startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
        }
        // Recreate the activity
        getActivity().recreate();
    }

    private void openSetNewPasswordFragment(){
        LockAndHideSetNewPasswordFragment setNewPasswordFragment = new LockAndHideSetNewPasswordFragment();
        Bundle bundle = new Bundle();
        // Marks this class as the origin under HOME_FRAGMENT. LockAndHidePasswordDoneFragment
        // compares that key against this class's simple name.
        bundle.putString(LockAndHideSetNewPasswordFragment.HOME_FRAGMENT, LockAndHideNewPasswordFragment.class.getSimpleName());
        setNewPasswordFragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replaced without a back stack entry, so Back does not return to this choice screen.
        transaction.replace(android.R.id.content, setNewPasswordFragment);
        transaction.commit();
    }


}
