package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.velrovio.hexa.catcher.FavoritesItem;
import com.velrovio.hexa.catcher.ManufacturerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The first home screen of the launcher that was used before this one, read from that launcher's
 * favourites provider ({@code content://<its package>.settings/favorites}).
 */
public class ImportFromInstalledLauncher {

    /** The items of that screen, of its dock and of its folders. */
    public static final List<FavoritesItem> favouritesFromFirstScreen = new ArrayList<>();

    /** Reads the first other home app whose favourites can be read; true when it has some. */
    public static boolean loadFavourites(Context context) {
        favouritesFromFirstScreen.clear();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        String firstScreen = ManufacturerUtil.isXiaomiDevice() ? "1" : "0";
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
                continue;
            }
            Uri favorites = Uri.parse("content://" + packageName + ".settings/favorites");
            try (Cursor c = context.getContentResolver().query(favorites, null,
                    "container != ? OR screen = ?", new String[] {"-100", firstScreen}, null)) {
                while (c != null && c.moveToNext()) {
                    favouritesFromFirstScreen.add(new FavoritesItem(c));
                }
            } catch (SecurityException e) {
                // That launcher does not let others read its home screen.
            }
            if (!favouritesFromFirstScreen.isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
