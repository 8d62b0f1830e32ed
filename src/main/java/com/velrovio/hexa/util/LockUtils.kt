package com.velrovio.hexa.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.android.launcher3.Utilities
import com.velrovio.hexa.preference.lock_and_hide.LockAndHideScreen

class LockUtils {

    companion object {
        /** The intent that LockAndHideScreen opens once its access check has passed. */
        const val LOCKED_INTENT = "locked_intent"

        private const val TOUCH_ID_FOR_ACCESS = "fingerprint_use_touch_id_for_access"

        fun isFingerprintTouchIdForAccessEnable(context: Context): Boolean {
            return Utilities.getPrefs(context).getBoolean(TOUCH_ID_FOR_ACCESS, false)
        }

        fun setFingerprintTouchIdForAccessEnable(context: Context, enable: Boolean) {
            Utilities.getPrefs(context).edit().putBoolean(TOUCH_ID_FOR_ACCESS, enable).apply()
        }

        /** Opens the intent behind Lock & hide's own check: its PIN, fingerprint or first-run setup. */
        fun openLockedIntent(activity: Activity, intent: Intent) {
            activity.startActivity(Intent(activity, LockAndHideScreen::class.java).putExtra(LOCKED_INTENT, intent))
        }
    }
}
