package com.velrovio.hexa.util

import android.content.Context

import com.android.launcher3.Utilities

class LockUtils {

    companion object {
        private const val TOUCH_ID_FOR_ACCESS = "fingerprint_use_touch_id_for_access"

        fun isFingerprintTouchIdForAccessEnable(context: Context): Boolean {
            return Utilities.getPrefs(context).getBoolean(TOUCH_ID_FOR_ACCESS, false)
        }
    }
}
