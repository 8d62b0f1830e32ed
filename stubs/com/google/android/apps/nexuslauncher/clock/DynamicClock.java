package com.google.android.apps.nexuslauncher.clock;

import android.content.ComponentName;

/**
 * Stand-in for the Pixel launcher's DynamicClock (its code is not served): only tells whether a
 * component is the Google clock app, whose icon that launcher draws live.
 */
public class DynamicClock {

    /** True for the Google clock app; the flag is the caller's and changes nothing here. */
    public static boolean isComponentClock(ComponentName component, boolean flag) {
        return component != null && "com.google.android.deskclock".equals(component.getPackageName());
    }
}
