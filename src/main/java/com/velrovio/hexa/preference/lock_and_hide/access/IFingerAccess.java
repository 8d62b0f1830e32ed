package com.velrovio.hexa.preference.lock_and_hide.access;

/** What a fingerprint access screen does on a match, on cancel and when the PIN is chosen. */
public interface IFingerAccess {

    void onAuthenticationSucceeded();

    void onCancelClick();

    void onUsePasswordClick();
}
