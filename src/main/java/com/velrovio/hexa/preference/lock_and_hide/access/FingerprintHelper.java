/*
 * Starts fingerprint authentication through FingerprintManagerCompat, with no crypto object and
 * with this object as the callback. Each successful match runs the listener. startAuth makes a
 * fresh CancellationSignal each time, and cancel stops the scan tied to the latest one. Failed
 * matches and errors are not acted on here.
 */
package com.velrovio.hexa.preference.lock_and_hide.access;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/** Listens to the fingerprint sensor and tells its listener when an enrolled finger matches. */
public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
    private Context mContext;
    private Runnable mListener;
    private CancellationSignal mCancellationSignal;

    public FingerprintHelper(Context context) {
        mContext = context;
    }

    public void setListener(Runnable listener) {
        mListener = listener;
    }

    public void startAuth() {
        mCancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(mContext).authenticate(null, 0, mCancellationSignal, this, null);
    }

    public void cancel() {
        mCancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        mListener.run();
    }
}
