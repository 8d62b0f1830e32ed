package com.android.launcher3;

import android.content.Context;

/** What the launcher and its settings share in one application: the model and the icons. */
public class LauncherAppState {

    private static LauncherAppState INSTANCE;

    private final Context mContext;
    private final IconCache mIconCache;
    private final LauncherModel mModel;
    private final InvariantDeviceProfile mInvariantDeviceProfile;

    /** Creates the state, with the apps loaded, the first time that an application asks. */
    public static synchronized LauncherAppState getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (INSTANCE == null || INSTANCE.mContext != app) {
            INSTANCE = new LauncherAppState(app);
            INSTANCE.mModel.forceReload();
        }
        return INSTANCE;
    }

    public static synchronized LauncherAppState getInstanceNoCreate() {
        return INSTANCE;
    }

    public static InvariantDeviceProfile getIDP(Context context) {
        return getInstance(context).mInvariantDeviceProfile;
    }

    private LauncherAppState(Context context) {
        mContext = context;
        mIconCache = new IconCache(context);
        mModel = new LauncherModel(context, mIconCache);
        mInvariantDeviceProfile = new InvariantDeviceProfile(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LauncherModel getModel() {
        return mModel;
    }

    public IconCache getIconCache() {
        return mIconCache;
    }
}
