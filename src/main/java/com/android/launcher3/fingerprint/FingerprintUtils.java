package com.android.launcher3.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Tells whether the fingerprint sensor can be used: a sensor, a secure lock screen and at least
 * one enrolled finger.
 */
public class FingerprintUtils {

    public enum SensorState {
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }

    /** True when the device has a fingerprint sensor. */
    public static boolean checkFingerprintCompatibility(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    private static SensorState checkSensorState(Context context) {
        if (!checkFingerprintCompatibility(context)) {
            return SensorState.NOT_SUPPORTED;
        }
        // Fingerprints can only be used while the device is locked by a secure lock screen.
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (!keyguardManager.isKeyguardSecure()) {
            return SensorState.NOT_BLOCKED;
        }
        if (!FingerprintManagerCompat.from(context).hasEnrolledFingerprints()) {
            return SensorState.NO_FINGERPRINTS;
        }
        return SensorState.READY;
    }

    public static boolean isSensorStateAt(SensorState state, Context context) {
        return checkSensorState(context) == state;
    }

    public static boolean isFingerprintReady(Context context) {
        return isSensorStateAt(SensorState.READY, context);
    }
}
