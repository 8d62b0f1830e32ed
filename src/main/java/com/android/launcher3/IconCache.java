package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.android.launcher3.graphics.LauncherIcons;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Titles and icons of the launchable activities, kept in memory. A title or icon that the user
 * chose instead is kept in a database and wins over the app's own.
 */
public class IconCache {

    public static class CacheEntry {
        public Bitmap icon;
        public CharSequence title;
    }

    private final HashMap<ComponentName, CacheEntry> mCache = new HashMap<>();
    private final PackageManager mPackageManager;
    private final CustomInfoDb mCustomInfoDb;
    private final IconsHandler mIconsHandler;

    IconCache(Context context) {
        mPackageManager = context.getPackageManager();
        mCustomInfoDb = new CustomInfoDb(context);
        mIconsHandler = new IconsHandler(context);
    }

    public static IconsHandler getIconsHandler(Context context) {
        return LauncherAppState.getInstance(context).getIconCache().mIconsHandler;
    }

    public synchronized void clear() {
        mCache.clear();
    }

    /** Forgets every icon and title that the user chose. */
    public synchronized void clearCustomInfo() {
        mCustomInfoDb.getWritableDatabase().delete(CustomInfoDb.TABLE, null, null);
        mCache.clear();
    }

    /** Null when the activity was not loaded yet. */
    public synchronized CacheEntry getCacheEntry(LauncherActivityInfo info) {
        return mCache.get(info.getComponentName());
    }

    /** Fills in the title and icon of the app, loading them when they are not cached. */
    public synchronized void getTitleAndIcon(AppInfo info, boolean useLowResIcon) {
        CacheEntry entry = mCache.get(info.componentName);
        if (entry == null) {
            entry = loadEntry(info.componentName);
            mCache.put(info.componentName, entry);
        }
        info.title = entry.title;
        info.iconBitmap = entry.icon;
    }

    /**
     * Stores the user's own icon or title for the item; a null argument leaves that part as it
     * was. The state tells what changed: 1 a new icon, 2 the title, 3 the icon reset, which drops
     * the item's entry so that it follows the icon pack and its own title again.
     */
    public synchronized void addCustomInfoToDataBase(int state, Drawable icon, ItemInfo info,
            CharSequence title) {
        ComponentName component = info.getTargetComponent();
        ContentValues values = new ContentValues();
        values.put(CustomInfoDb.COMPONENT, component.flattenToString());
        values.put(CustomInfoDb.STATE, state);
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            LauncherIcons.DrawableToBitmap(icon).compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put(CustomInfoDb.ICON, out.toByteArray());
        }
        if (title != null) {
            values.put(CustomInfoDb.TITLE, title.toString());
        }
        SQLiteDatabase db = mCustomInfoDb.getWritableDatabase();
        if (state == 3) {
            db.delete(CustomInfoDb.TABLE, CustomInfoDb.COMPONENT + " = ?",
                    new String[] {component.flattenToString()});
        } else if (db.update(CustomInfoDb.TABLE, values, CustomInfoDb.COMPONENT + " = ?",
                new String[] {component.flattenToString()}) == 0) {
            db.insert(CustomInfoDb.TABLE, null, values);
        }
        mCache.remove(component);
    }

    private CacheEntry loadEntry(ComponentName component) {
        CacheEntry entry = new CacheEntry();
        try {
            ActivityInfo activity = mPackageManager.getActivityInfo(component, 0);
            entry.title = activity.loadLabel(mPackageManager).toString();
            Drawable packIcon = mIconsHandler.getPackDrawable(component);
            entry.icon = LauncherIcons.DrawableToBitmap(packIcon != null ? packIcon : activity.loadIcon(mPackageManager));
        } catch (PackageManager.NameNotFoundException e) {
            entry.title = component.getClassName();
            entry.icon = LauncherIcons.DrawableToBitmap(mPackageManager.getDefaultActivityIcon());
        }
        try (Cursor c = mCustomInfoDb.getReadableDatabase().query(CustomInfoDb.TABLE,
                new String[] {CustomInfoDb.ICON, CustomInfoDb.TITLE}, CustomInfoDb.COMPONENT + " = ?",
                new String[] {component.flattenToString()}, null, null, null)) {
            if (c.moveToFirst()) {
                if (!c.isNull(0)) {
                    byte[] png = c.getBlob(0);
                    entry.icon = BitmapFactory.decodeByteArray(png, 0, png.length);
                }
                if (!c.isNull(1)) {
                    entry.title = c.getString(1);
                }
            }
        }
        return entry;
    }

    /** The icons and titles that the user chose, one row per component. */
    private static class CustomInfoDb extends SQLiteOpenHelper {
        static final String TABLE = "custom_info";
        static final String COMPONENT = "component";
        static final String STATE = "state";
        static final String ICON = "icon";
        static final String TITLE = "title";

        CustomInfoDb(Context context) {
            super(context, "custom_info.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + COMPONENT + " TEXT PRIMARY KEY, "
                    + STATE + " INTEGER, " + ICON + " BLOB, " + TITLE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
