package com.android.launcher3;

/** The launchers' favourites schema: what a home screen holds. */
public class LauncherSettings {

    public static final class Favorites {
        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_APPWIDGET = 4;
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 6;
    }
}
