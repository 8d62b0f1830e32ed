package com.velrovio.hexa.preference.lock_and_hide.access;

import com.velrovio.hexa.preference.lock_and_hide.LockAndHideScreen;

/** Fingerprint access to Lock & hide: a match opens the settings list, the PIN can be used instead. */
public class LockAndHideFingerPrintAccess extends FingerPrintAccessFragment {

    @Override
    public void onAuthenticationSucceeded() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LockAndHideScreen.LockAndHideSettingsFragment())
                .commit();
    }

    @Override
    public void onCancelClick() {
        getActivity().finish();
    }

    @Override
    public void onUsePasswordClick() {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LockAndHidePinAccess())
                .commit();
    }
}
