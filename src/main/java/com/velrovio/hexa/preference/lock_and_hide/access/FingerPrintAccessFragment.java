/*
 * Base screen for unlocking with a fingerprint, whose three reactions are supplied by subclasses.
 * onCreateView inflates the layout and wires the use-password and cancel controls to
 * onUsePasswordClick and onCancelClick. It also starts a FingerprintHelper whose success callback
 * goes to onAuthenticationSucceeded. The helper listens from view creation until onDestroyView
 * cancels it, and onResume hides the action bar while the screen is shown.
 */
package com.velrovio.hexa.preference.lock_and_hide.access;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

import java.util.Objects;

public abstract class FingerPrintAccessFragment extends Fragment implements IFingerAccess {
    private FingerprintHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_fingerprint_main,null);
        initView(view);
        // A new helper is created each time the view is built; the previous one was cancelled when
        // its view was destroyed.
        helper = new FingerprintHelper(getActivity());
        helper.setListener(this::onAuthenticationSucceeded);
        helper.startAuth();
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.fingerprint_use_password_layout).setOnClickListener(v -> onUsePasswordClick());
        view.findViewById(R.id.fingerprint_cancel).setOnClickListener(v -> onCancelClick());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws NullPointerException if the activity has no action bar.
        Objects.requireNonNull(getActivity().getActionBar()).hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The sensor stops listening once this screen is left, so a later touch reaches no
        // detached screen.
        helper.cancel();
    }

    @Override
    public abstract void onAuthenticationSucceeded();

    @Override
    public abstract void onCancelClick();

    @Override
    public abstract void onUsePasswordClick();
}
