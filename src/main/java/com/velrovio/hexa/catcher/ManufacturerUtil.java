package com.velrovio.hexa.catcher;

import android.os.Build;

/** Device makers whose launchers store their home screens their own way. */
public class ManufacturerUtil {

    /** Xiaomi's launcher counts its home screens from 1. */
    public static boolean isXiaomiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
