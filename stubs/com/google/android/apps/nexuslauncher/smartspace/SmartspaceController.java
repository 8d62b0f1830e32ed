package com.google.android.apps.nexuslauncher.smartspace;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the controller of At a glance, whose content comes from a provider app that is not
 * rebuilt here. cZ() asks for the provider's settings screen with {@link #ACTION_SETTINGS}; no app
 * on this machine answers it, so nothing opens.
 */
public class SmartspaceController {

    public static final String ACTION_SETTINGS = "com.google.android.apps.nexuslauncher.smartspace.SETTINGS";

    private final Context mContext;

    private SmartspaceController(Context context) {
        mContext = context;
    }

    public static SmartspaceController get(Context context) {
        return new SmartspaceController(context.getApplicationContext());
    }

    /** Opens the provider's At a glance settings. */
    public void cZ() {
        try {
            mContext.startActivity(new Intent(ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No provider is installed.
        }
    }
}
