package com.android.launcher3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.android.launcher3.graphics.LauncherIcons;
import com.velrovio.hexa.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Applies icon packs to app icons. The chosen pack's package name is kept under "icon-packs" in the
 * default shared preferences; its res/xml/appfilter.xml maps "ComponentInfo{pkg/cls}" to a drawable.
 */
public class IconsHandler {

    /** The intent actions under which icon packs make themselves known. */
    private static final String[] ICON_PACK_ACTIONS = {
            "org.adw.launcher.THEMES", "com.gau.go.launcherex.theme", "com.novalauncher.THEME"};

    /** Calendar entries of the pack: component key to the prefix of its per-day drawables. */
    public Map<String, String> packCalendars = new HashMap<>();

    private final Map<String, String> mPackComponents = new HashMap<>();
    private final Context mContext;
    private final String mDefaultIconPack;
    private String mIconPack;
    private Resources mPackResources;
    private AlertDialog mDialog;

    public IconsHandler(Context context) {
        mContext = context.getApplicationContext();
        mDefaultIconPack = context.getString(R.string.default_iconpack);
        loadIconPack(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("icon-packs", mDefaultIconPack));
    }

    /** Lists the default and each installed icon pack; the one tapped is stored and applied. */
    public void showDialog(final Activity activity) {
        final PackageManager pm = activity.getPackageManager();
        final List<String> packages = new ArrayList<>();
        final List<CharSequence> labels = new ArrayList<>();
        packages.add(mDefaultIconPack);
        labels.add(mDefaultIconPack);
        for (String action : ICON_PACK_ACTIONS) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), 0)) {
                String packageName = info.activityInfo.packageName;
                if (!packages.contains(packageName)) {
                    packages.add(packageName);
                    labels.add(info.activityInfo.applicationInfo.loadLabel(pm));
                }
            }
        }
        hideDialog();
        mDialog = new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                .putString("icon-packs", packages.get(which)).apply();
                        loadIconPack(packages.get(which));
                        updateIcons(mContext);
                    }
                }).show();
    }

    public void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    public boolean isDefaultIconPack() {
        return mPackResources == null;
    }

    /** The item's package got a new icon: the icons are loaded again and the home shows them. */
    public static void updatePackage(Context context, ItemInfo item) {
        updateIcons(context);
    }

    private static void updateIcons(Context context) {
        LauncherAppState app = LauncherAppState.getInstance(context);
        app.getIconCache().clear();
        app.getModel().forceReload();
    }

    /** The icon as the launcher shows it now: the user's own, else the pack's, else the app's. */
    public Bitmap getAppliedIconBitmap(Context context, IconCache iconCache, LauncherActivityInfo info,
            ItemInfo item) {
        IconCache.CacheEntry entry = iconCache.getCacheEntry(info);
        if (entry != null && entry.icon != null) {
            return entry.icon;
        }
        return LauncherIcons.DrawableToBitmap(getResetIconDrawable(context, iconCache, info, item));
    }

    /** The icon without the user's changes: the pack's, else the app's own. */
    public Drawable getResetIconDrawable(Context context, IconCache iconCache, LauncherActivityInfo info,
            ItemInfo item) {
        Drawable packIcon = getPackDrawable(info.getComponentName());
        return packIcon != null ? packIcon : info.getIcon(0);
    }

    /**
     * A new icon from the pack's (or the app's) icon. Adaptive puts it on a background of the chosen
     * icon shape, in the app icon's own colour, a random colour of the given brightness, or the
     * icon background colour chosen on the Theme screen.
     */
    public Drawable getNewIconDrawable(Context context, LauncherActivityInfo info, ItemInfo item,
            boolean iconpack, boolean adaptive, boolean extractColor, boolean randomColor,
            int brightness) {
        Drawable packIcon = iconpack ? getPackDrawable(info.getComponentName()) : null;
        Bitmap icon = LauncherIcons.DrawableToBitmap(packIcon != null ? packIcon : info.getIcon(0));
        if (!adaptive) {
            return new BitmapDrawable(context.getResources(), icon);
        }
        int color;
        if (extractColor) {
            color = averageColor(icon);
        } else if (randomColor) {
            Random random = new Random();
            color = Color.rgb(random.nextInt(brightness + 1), random.nextInt(brightness + 1),
                    random.nextInt(brightness + 1));
        } else {
            color = Utilities.getPrefs(context).getInt("pref_icon_background_color", Color.WHITE);
        }
        int size = Math.max(icon.getWidth(), icon.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        String shape = Utilities.getPrefs(context).getString("pref_override_icon_shape", "circle");
        if ("square".equals(shape)) {
            canvas.drawRect(0, 0, size, size, paint);
        } else if ("rounded_square".equals(shape)) {
            canvas.drawRoundRect(0, 0, size, size, size / 4f, size / 4f, paint);
        } else {
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        Bitmap inner = Bitmap.createScaledBitmap(icon, size * 2 / 3, size * 2 / 3, true);
        canvas.drawBitmap(inner, size / 6f, size / 6f, null);
        return new BitmapDrawable(context.getResources(), result);
    }

    /** The pack's drawable for the activity; null with the default pack or no entry for it. */
    public Drawable getPackDrawable(ComponentName component) {
        String name = mPackComponents.get("ComponentInfo{" + component.flattenToString() + "}");
        if (mPackResources == null || name == null) {
            return null;
        }
        int id = mPackResources.getIdentifier(name, "drawable", mIconPack);
        return id == 0 ? null : mPackResources.getDrawable(id, null);
    }

    private void loadIconPack(String packageName) {
        mIconPack = packageName;
        mPackResources = null;
        mPackComponents.clear();
        packCalendars.clear();
        if (mDefaultIconPack.equals(packageName)) {
            return;
        }
        try {
            Resources res = mContext.getPackageManager().getResourcesForApplication(packageName);
            int id = res.getIdentifier("appfilter", "xml", packageName);
            if (id != 0) {
                XmlPullParser parser = res.getXml(id);
                for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT;
                        type = parser.next()) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String key = parser.getAttributeValue(null, "component");
                    if (key == null) {
                        continue;
                    }
                    if ("item".equals(parser.getName())) {
                        mPackComponents.put(key, parser.getAttributeValue(null, "drawable"));
                    } else if ("calendar".equals(parser.getName())) {
                        packCalendars.put(key, parser.getAttributeValue(null, "prefix"));
                    }
                }
            }
            mPackResources = res;
        } catch (Exception e) {
            // A pack that is gone or unreadable leaves the apps' own icons.
            e.printStackTrace();
        }
    }

    private static int averageColor(Bitmap bitmap) {
        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        return pixel.getPixel(0, 0) | 0xFF000000;
    }
}
