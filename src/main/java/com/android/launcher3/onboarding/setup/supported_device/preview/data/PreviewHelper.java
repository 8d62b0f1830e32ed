/*
 * Builds a scaled-down home-screen preview from the favourites in
 * ImportFromInstalledLauncher.favouritesFromFirstScreen. It sizes the preview frame from the
 * display height and paints the system wallpaper behind it with rounded corners. It then turns
 * those favourites into icon views on a PreviewWorkspace. The constructor has to run first,
 * because it attaches the hotseat, sets the wallpaper and binds the first workspace page that
 * later binding uses. bindItems() removes duplicate ids, copies each favourite into a
 * ShortcutInfo, takes icons and titles from matching AllAppsList entries and builds composite
 * folder icons, then passes the survivors to bindItems(List), which inflates PreviewBubbleTextView
 * cells into the current page. createFolderBitmap draws each folder icon by placing two, three or
 * four member icons by rank and clipping the result to a circle.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.data;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppFilter;
import com.android.launcher3.AppInfo;
import com.android.launcher3.ImportFromInstalledLauncher;
import com.android.launcher3.R;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.StringSetAppFilter;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.onboarding.setup.supported_device.preview.view.PreviewBubbleTextView;
import com.android.launcher3.onboarding.setup.supported_device.preview.view.PreviewHotseat;
import com.android.launcher3.onboarding.setup.supported_device.preview.view.PreviewWorkspace;
import com.android.launcher3.onboarding.util.BitmapUtils;
import com.velrovio.hexa.catcher.FavoritesItem;
import com.velrovio.hexa.catcher.ManufacturerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_APPWIDGET;
import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
import static com.android.launcher3.LauncherSettings.Favorites.ITEM_TYPE_SHORTCUT;

public class PreviewHelper {
    private static final String TAG = "PreviewHelper";
    /**
     * Gates every Log call in this class; while it is false nothing is logged, but bindItems()
     * still prints the stack trace of any exception it catches.
     */
    private static boolean LOG = false;

    /**
     * Fraction of the display height used as the preview frame height; setWallPaper() derives the
     * frame width, padding and corner radius from that height.
     */
    public static final float PREVIEW_LAYOUT_SIZE_TO_ACTUAL = 0.55f;
    public static final float PREVIEW_ICON_SIZE_TO_ACTUAL = 0.6f;
    public static final float PREVIEW_TEXT_SIZE = 4.5f;
    public static final float PREVIEW_SMART_VIEW_TEXT_SIZE = 11f;

    /**
     * activity and context hold the same object; activity is read for its WindowManager and
     * context for resources and system services.
     */
    private Activity activity;
    private Context context;

    /**
     * Receives every bound view; createShortcut inflates into whichever page is current, and
     * initWorkspace() sets that to page 0.
     */
    private PreviewWorkspace workspace;
    private View previewLayout;

    /**
     * hotseat is only handed to the workspace; wallpaper is the view whose background gets the
     * rounded wallpaper bitmap, and previewLayout is the frame that is resized to fit the screen.
     */
    public PreviewHelper(Activity activity, PreviewWorkspace workspace,
                         PreviewHotseat hotseat, View wallpaper, View previewLayout) {
        this.context = activity;
        this.activity = activity;

        this.workspace = workspace;

        // Must be assigned before setWallPaper(), which resizes previewLayout; calling it earlier
        // would hit a null field.
        this.previewLayout = previewLayout;

        workspace.setHotseat(hotseat);

        setWallPaper(wallpaper);

        initWorkspace();
    }

    /**
     * Sizes previewLayout into a phone-shaped frame and paints the current system wallpaper into
     * bg, scaled to that frame and given rounded corners.
     */
    private void setWallPaper(View bg) {

        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        // use the screens height to calculate the size of preview layout
        int previewLayoutHeight = (int) (size.y * PREVIEW_LAYOUT_SIZE_TO_ACTUAL);
        // Width is 48% of the height; a 2000 px tall display gives height (int)(2000 * 0.55) =
        // 1100 and width (int)(1100 * 0.48) = 528.
        int previewLayoutWidth = (int) (previewLayoutHeight * 0.48d);

        previewLayout.getLayoutParams().height = previewLayoutHeight;
        previewLayout.getLayoutParams().width = previewLayoutWidth;

        // Left and right padding are different.
        previewLayout.setPadding(Math.round(previewLayoutHeight * 0.0227f),
                Math.round(previewLayoutHeight * 0.0209f),
                Math.round(previewLayoutHeight * 0.0172f),
                Math.round(previewLayoutHeight * 0.0181f));
        // With height 1100 the rounded padding is 25 left, 23 top, 19 right and 20 bottom;
        // requestLayout makes the new size and padding take effect.
        previewLayout.requestLayout();

        // The corner radius scales with the frame: 1100 / 21.4 is about 51.4, rounded to 51 px.
        int radius = (int) Math.round(previewLayoutHeight / 21.4d);


        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        BitmapDrawable wallpaperDrawable = (BitmapDrawable) wallpaperManager.getDrawable();
        Bitmap bitmap;
        // Only a null drawable gets special handling; otherwise the wallpaper's own bitmap is
        // used.
        if (wallpaperDrawable == null) {
            bitmap = Bitmap.createBitmap(previewLayoutWidth, previewLayoutHeight, Bitmap.Config.ARGB_8888);
            // The fallback is an opaque black bitmap of frame size, so the scaling and rounding
            // steps below always have input.
            bitmap.eraseColor(0xff000000);
        } else {
            bitmap = wallpaperDrawable.getBitmap();
        }

        // Scales to the exact frame size with filtering, so the wallpaper is stretched to the
        // frame's aspect ratio rather than cropped.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, previewLayoutWidth,
                previewLayoutHeight, true);
        bitmap = BitmapUtils.getRoundedCornerBitmap(resizedBitmap, radius);

        bg.setBackground(new BitmapDrawable(context.getResources(), bitmap));

    }

    /**
     * Binds an empty first screen and selects it, so createShortcut() finds page 0 as the current
     * page when it inflates views.
     */
    private void initWorkspace() {
        workspace.bindAndInitFirstWorkspaceScreen(null);
        workspace.setCurrentPage(0);
    }

    /**
     * Any exception thrown while building the buffer or binding is caught at the end, so views
     * already added stay in place and the caller never sees the failure.
     */
    public void bindItems() {
        try {

            //MARK: keep only the first item for each id

            List<FavoritesItem> favourites = new ArrayList<>(ImportFromInstalledLauncher.favouritesFromFirstScreen);
            List<FavoritesItem> data = new ArrayList<>();

            // Each candidate is compared with every item kept so far; ids 5, 7, 5 yield 5, 7, and
            // the later 5 is dropped together with its fields.
            for (FavoritesItem candidate : favourites) {
                if (data.isEmpty()) {
                    data.add(candidate);
                } else {
                    boolean isNew = true;
                    for (FavoritesItem item : data) {
                        if (item.id == candidate.id) {
                            isNew = false;
                        }
                    }
                    if (isNew) {
                        data.add(candidate);
                    }
                }
            }

            // AllAppsList.data supplies icons and titles; the loops below copy them by package
            // match.
            List<AppInfo> dataApps = AllAppsList.data;
            if (LOG) {
                for (FavoritesItem item:data) {
                    Log.d(TAG, "favoriteItem: " + item.print());
                }

                for (AppInfo item:dataApps) {
                    Log.d(TAG, "appInfo: " + item.toString());
                }
            }



            //MARK: init the main buffer where all items are stored for binding
            List<ShortcutInfo> items = new ArrayList<>();
            List<ShortcutInfo> folders = new ArrayList<>();
            List<ShortcutInfo> allItemsFromPhone = new ArrayList<>();
            List<Long> foldersIds = new ArrayList<>();

            //MARK: Find the ids of all the folders.
            // On Xiaomi devices they are used to move folder contents to the first screen
            for (FavoritesItem item : data) {
                // Folder ids are collected whatever the folder's own container, and before the
                // remap loop below reads them.
                if (item.itemType == ITEM_TYPE_FOLDER) {
                    foldersIds.add(item.id);
                }
            }


            // MARK: add all items to buffer from phone
            for (FavoritesItem item : data) {

                // Each favourite becomes one ShortcutInfo. The same object may go into items or
                // folders and also into allItemsFromPhone, so a change made through one list shows
                // in the others.
                ShortcutInfo shortcutInfo = new ShortcutInfo();
                shortcutInfo.cellX = item.cellX;
                // Rows shift down by one: a favourite at cellY 0 goes to row 1 of the preview.
                shortcutInfo.cellY = item.cellY + 1;
                shortcutInfo.itemType = item.itemType;
                shortcutInfo.container = item.container;
                shortcutInfo.id = item.id;
                // When the ManufacturerUtil device check is true, items on screen 1, items in
                // container -101 with screen -1, and folder contents with screen -1 move to screen
                // 0, and other items get no screenId here. Otherwise screenId is copied unchanged.
                if (ManufacturerUtil.isXiaomiDevice()) {
                    if (item.screenId == 1) {
                        shortcutInfo.screenId = 0;
                    }
                    if (item.container == -101 && item.screenId == -1) {
                        shortcutInfo.screenId = 0;
                    }

                    // foldersIds is read here: a favourite whose container is a collected folder
                    // id and whose screen is -1 moves to screen 0.
                    if (foldersIds.contains(item.container) && item.screenId == -1) {
                        shortcutInfo.screenId = 0;
                    }

                } else {
                    shortcutInfo.screenId = item.screenId;
                }
                shortcutInfo.rank = item.rank;
                shortcutInfo.title = item.title;
                shortcutInfo.spanX = item.spanX;
                shortcutInfo.spanY = item.spanY;
                shortcutInfo.usingLowResIcon = false;
                shortcutInfo.contentDescription = item.contentDescription;

                //Note: only items placed directly in containers -101 and -100 are bound
                if (item.container == -101 || item.container == -100) {
                    switch (item.itemType) {
                        case ITEM_TYPE_APPLICATION:
                        case ITEM_TYPE_DEEP_SHORTCUT:
                        case ITEM_TYPE_SHORTCUT:
                            //MARK: add item
                                for (AppInfo app : dataApps) {
                                    if (isTheSamePackageApps(item, app)) {
                                        shortcutInfo.iconBitmap = app.iconBitmap;
                                        shortcutInfo.title = app.title;
                                    }
                                }
                            items.add(shortcutInfo);
                            break;

                        // Folders are collected without icons; their icons are built only after
                        // every favourite, folder contents included, has been converted.
                        case ITEM_TYPE_FOLDER:
                            folders.add(shortcutInfo);
                            break;
                    }
                }
                //Note: every item is kept so the contents of folders can be found later
                for (AppInfo app : dataApps) {
                    if (isTheSamePackageApps(item, app)) {
                        shortcutInfo.iconBitmap = app.iconBitmap;
                        shortcutInfo.title = app.title;
                    }
                }
                allItemsFromPhone.add(shortcutInfo);
            }



            //MARK: create folders
            List<ShortcutInfo> unboundFolders = new ArrayList<>();
            // A folder's members are the converted favourites whose container equals the folder's
            // id; their rank decides where each sits in the composite icon.
            for (ShortcutInfo folder : folders) {

                List<ShortcutInfo> allFilteredFolderItems = new ArrayList<>();
                for (ShortcutInfo folderItem : allItemsFromPhone) {
                    // Only members that found an icon count, so a folder whose contents all lacked
                    // a matching app is treated as empty.
                    if (folderItem.container == folder.id && folderItem.iconBitmap != null) {
                        allFilteredFolderItems.add(folderItem);
                    }
                }
                //Note: the list for the specific folder could be empty or contains items greater than one
                if (allFilteredFolderItems.isEmpty()) {
                    //A folder without items is removed from the buffer
                    unboundFolders.add(folder);
                } else if (allFilteredFolderItems.size() == 1) {
                    // A folder with a single member shows that member's own icon and title instead
                    // of a composite.
                    folder.iconBitmap = allFilteredFolderItems.get(0).iconBitmap;
                    folder.title = allFilteredFolderItems.get(0).title;
                } else {
                    // Two or more members are composited; a null result means a needed rank slot
                    // was missing or had no icon.
                    folder.iconBitmap = createFolderBitmap(allFilteredFolderItems);
                    if (folder.iconBitmap == null) {
                        if (LOG) {
                            Log.d(TAG, "folder icon is null -> " + folder.toString());
                        }
                        //A folder whose icon could not be created is removed from the buffer
                        unboundFolders.add(folder);
                    }
                }
            }

            //MARK: remove the folders which could contains empty list or the icons are not correct
            for (ShortcutInfo folder : unboundFolders) {
                // Folders are removed after the loop, because removing from folders while
                // iterating it would throw ConcurrentModificationException.
                folders.remove(folder);
            }

            //Note: Add all existed correct and specified folders to the buffer
            items.addAll(folders);

            if (LOG) {
                Log.d(TAG, "items to bind -> " + items.toString());
            }
            //Note: removing all shortcuts which have null bitmap
            Iterator<ShortcutInfo> iterator = items.iterator();
            // Every folder still in the list has an icon, so the items removed here are apps and
            // shortcuts whose iconBitmap is still null; the iterator's own remove allows dropping
            // during the scan.
            while (iterator.hasNext()) {
                ShortcutInfo item = iterator.next();
                if (item.iconBitmap == null) {
                    if (LOG) {
                        Log.e(TAG, "item with null bitmap -> " + item.toString());
                    }
                    iterator.remove();
                }
            }

            // The overload checks each item again by type and through an app filter before
            // inflating it.
            bindItems(items);

        } catch (Exception e) {
            if (LOG) {
                Log.e(TAG, "BindItems to preview error e" + e.toString());
            }
            // Printed even when LOG is false.
            e.printStackTrace();
        }


    }

    /**
     * Matches when the intent string names the app's package as its component's or as its own
     * package, so "com.a" does not match an intent naming "com.ab". A null componentName or intent
     * never matches.
     */
    private boolean isTheSamePackageApps(FavoritesItem item, AppInfo app) {
        String appPackage;
        if (app.componentName != null && item.getIntentString() != null) {
            appPackage = app.componentName.getPackageName();
            String itemPackage = item.getIntentString().toString();
            if (itemPackage != null && appPackage != null
                    && (itemPackage.contains("component=" + appPackage + "/")
                    || itemPackage.contains("package=" + appPackage + ";"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates one view per item and adds it through addInScreenFromBind, which receives the item
     * with its cell, screen and container. Apps, deep shortcuts, shortcuts and folders pass the
     * same checks: an item is skipped with continue when its icon is null or the filter rejects
     * it.
     */
    public void bindItems(List<ShortcutInfo> items) {
        // A new StringSetAppFilter on each call decides from each item's target component whether
        // it is shown.
        AppFilter appFilter = new StringSetAppFilter();
        for (int i = 0, j = items.size(); i < j; i++) {
            ShortcutInfo item = items.get(i);
            View view = null;
            switch (item.itemType) {
                case ITEM_TYPE_APPLICATION:
                case ITEM_TYPE_DEEP_SHORTCUT:
                    if (item.iconBitmap == null) {
                        if (LOG) {
                            Log.d(TAG, "shortcut iconBitmap is null");
                        }
                        continue;
                    }

                    if (!appFilter
                            .shouldShowApp(item.getTargetComponent(), context)) {
                        continue;
                    }
                    // A failed inflation is swallowed and leaves view null, so the item is only
                    // logged below and not added.
                    try {
                        view = createShortcut(item);
                    } catch (Exception e) {
                        if (LOG) {
                            Log.d(TAG, "createShortcut failed for item -> " + item.toString());
                        }
                    }
                    break;
                case ITEM_TYPE_FOLDER:
                    if (item.iconBitmap == null) {
                        if (LOG) {
                            Log.d(TAG, "shortcut iconBitmap is null");
                        }
                        continue;
                    }
                    if (!appFilter
                            .shouldShowApp(item.getTargetComponent(), context)) {
                        continue;
                    }
                    try {
                        view = createShortcut(item);
                    } catch (Exception e) {
                        if (LOG) {
                            Log.d(TAG, "createShortcut failed for item -> " + item.toString());
                        }
                    }
                    break;
                case ITEM_TYPE_SHORTCUT:
                    if (item.iconBitmap == null) {
                        if (LOG) {
                            Log.d(TAG, "shortcut iconBitmap is null");
                        }
                        continue;
                    }
                    if (!appFilter
                            .shouldShowApp(item.getTargetComponent(), context)) {
                        continue;
                    }

                    try {
                        view = createShortcut(item);
                    } catch (Exception e) {
                        if (LOG) {
                            Log.d(TAG, "createShortcut failed for item -> " + item.toString());
                        }
                    }
                    break;

                // Widgets are never drawn in the preview; continue skips the add step.
                case ITEM_TYPE_APPWIDGET:
                    if (LOG) {
                        Log.d(TAG, "ITEM_TYPE_APPWIDGET" + item.title);
                    }
                    continue;
                // Unknown types leave the switch with view still null, so they reach the null-view
                // log and are not added.
                default:
                    if (LOG) {
                        Log.d(TAG, "Invalid Item Type");
                    }
                    break;
            }

            if (view != null) {
                workspace.addInScreenFromBind(view, item);
                if (LOG) {
                    Log.i(TAG, "view  of item -> " + item.toString() + "\n added");
                }
            } else {
                if (LOG) {
                    Log.d(TAG, "try to bind null view  of item -> " + item.toString());
                }
            }
        }
        // Layout is requested once, after all items have been added.
        workspace.requestLayout();
    }


    /**
     * Creates a view representing a shortcut.
     *
     * @param info The data structure describing the shortcut.
     * @return A View inflated from R.layout.app_icon_preview.
     */
    private View createShortcut(ShortcutInfo info) {
        // Inflates against the child at the current page, which initWorkspace() made page 0; if no
        // such child exists, getContext() throws and bindItems(List) catches it.
        return createShortcut((ViewGroup) workspace.getChildAt(workspace.getCurrentPage()), info);
    }

    private View createShortcut(ViewGroup layout, ShortcutInfo info) {
        // attachToRoot is false: the page only supplies layout params, and bindItems(List) adds
        // the view itself through addInScreenFromBind.
        PreviewBubbleTextView favorite = (PreviewBubbleTextView) LayoutInflater.from(layout.getContext())
                .inflate(R.layout.app_icon_preview, layout, false);
        favorite.applyFromShortcutInfo(info);
        return favorite;
    }


    /**
     * Draws the circle background as a launcher icon, lays member icons over it by rank, clips the
     * result to a circle, then shrinks it to 85% and offsets it by 10%. Returns null when the
     * layout helper cannot find every rank it needs. A list of one returns that item's icon
     * unchanged, though bindItems only calls this with two or more.
     */
    private Bitmap createFolderBitmap(List<ShortcutInfo> shortcuts) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Drawable iconBg = context.getResources().getDrawable(R.drawable.ic_folder_bg_circle);

        // The background's size sets the canvas size that every helper below scales against.
        Bitmap newBg = LauncherIcons.createIconBitmap(iconBg, context);

        int size = newBg.getWidth();
        int folderHight = newBg.getHeight();

        Bitmap bmp = Bitmap.createBitmap(size, folderHight, Bitmap.Config.ARGB_8888); // creates an empty bitmap
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(newBg, 0, 0, paint);
        //Note: on Xiaomi devices the ranks are reassigned by position in the list
        if (ManufacturerUtil.isXiaomiDevice()) {
            // Writes rank into the shared ShortcutInfo objects, so the helpers find ranks 0, 1, 2
            // and so on in list order even when the imported ranks have gaps.
            for (int i = 0; i < shortcuts.size(); i++) {
                shortcuts.get(i).rank = i;
            }
        }

        // Four or more members take the default branch, which draws only ranks 0 to 3.
        switch (shortcuts.size()) {
            case 1:
                return shortcuts.get(0).iconBitmap;

            case 2:
                Canvas to2bmp = forTwoShortcuts(shortcuts, paint, size, canvas);
                if (to2bmp == null) {
                    return null;
                }
                break;
            case 3:
                Canvas to3bmp = forThreeShortcuts(shortcuts, paint, size, canvas);
                if (to3bmp == null) {
                    return null;
                }
                break;
            default:
                Canvas to4bmp = forFourAndMoreShortcuts(shortcuts, paint, size, canvas);
                if (to4bmp == null) {
                    return null;
                }
                break;
        }

        Bitmap bitmap = Bitmap.createBitmap(size, folderHight, Bitmap.Config.ARGB_8888);
        // For a 100 px background, reduceInside is 10 and the circle is scaled to 85 by 85 and
        // drawn at (10, 10), so it ends at 95 on each axis.
        int reduceInside = (int) (folderHight / 100f * 10);
        Canvas rectCanvas = new Canvas(bitmap);
        // getCircleBitmap runs before scaling, so the background and the member icons are clipped
        // together.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(getCircleBitmap(bmp), (int) (size / 100f * 85), (int) (folderHight / 100f * 85), true);
        rectCanvas.drawBitmap(scaledBitmap, reduceInside, reduceInside, paint);

        return bitmap;

    }

    /**
     * Places two icons side by side, centred vertically. For size 100 each icon is 47 px, the x
     * positions are 2 and 2 + 47 + 2 = 51, and y is (int)(53 / 2) = 26. Returns null when rank 0
     * or 1 is missing or has no icon; a later item with the same rank replaces an earlier one.
     */
    private Canvas forTwoShortcuts(List<ShortcutInfo> shortcuts, Paint paint, int size, Canvas canvas) {

        ShortcutInfo one = null;
        ShortcutInfo two = null;
        for (ShortcutInfo item : shortcuts) {
            if (item.rank == 0 || item.rank == 1) {
                switch (item.rank) {
                    case 0:
                        one = item;
                        break;
                    case 1:
                        two = item;
                        break;
                }
            }
        }
        if (one == null || one.iconBitmap == null || two == null || two.iconBitmap == null) {
            return null;
        }

        Bitmap bta = Bitmap.createScaledBitmap(one.iconBitmap, (int) (size / 100f * 47), (int) (size / 100f * 47), false);
        Bitmap btb = Bitmap.createScaledBitmap(two.iconBitmap, (int) (size / 100f * 47), (int) (size / 100f * 47), false);

        float half = (int) (size / 100f * 47);

        float forTwoIcons = (int) ((size / 100f) * 2);

        float place_left_right = 0 + 2;
        float place_left_right2 = 0 + 2 + half + forTwoIcons;

        float place_top_bottom = (int) (size / 100f * 53 / 2f);

        canvas.drawBitmap(bta, place_left_right, place_top_bottom, paint);
        canvas.drawBitmap(btb, place_left_right2, place_top_bottom, paint);
        return canvas;
    }


    /**
     * Places two icons on top and one centred below. For size 100 each icon is 45 px with a 4 px
     * gap: the top row sits at x 3 and 52 with y 3, and the third icon at x (int)27.5 = 27 and y 9
     * + 4 + 45 = 58. The offsets 3 and 9 are fixed pixels and do not scale. Needs ranks 0, 1 and 2
     * with icons, otherwise returns null.
     */
    private Canvas forThreeShortcuts(List<ShortcutInfo> shortcuts, Paint paint, int size, Canvas canvas) {

        ShortcutInfo one = null;
        ShortcutInfo two = null;
        ShortcutInfo three = null;
        for (ShortcutInfo item : shortcuts) {
            if (item.rank == 0 || item.rank == 1 || item.rank == 2) {
                switch (item.rank) {
                    case 0:
                        one = item;
                        break;
                    case 1:
                        two = item;
                        break;
                    case 2:
                        three = item;
                        break;
                }
            }
        }
        if (one == null || one.iconBitmap == null || two == null || two.iconBitmap == null || three == null || three.iconBitmap == null) {
            return null;
        }

        float sizeCurrent = (int) (size / 100f * 45);
        int tuching = 4;

        Bitmap bta = Bitmap.createScaledBitmap(one.iconBitmap, (int) sizeCurrent, (int) sizeCurrent, false);
        Bitmap btb = Bitmap.createScaledBitmap(two.iconBitmap, (int) sizeCurrent, (int) sizeCurrent, false);
        Bitmap btc = Bitmap.createScaledBitmap(three.iconBitmap, (int) sizeCurrent, (int) sizeCurrent, false);

        float half = sizeCurrent;

        float forTwoIcons = (int) ((size / 100f) * tuching);
        float incraseA = 3;

        float place_left_right = 0 + incraseA;
        float place_left_right2 = 0 + incraseA + half + forTwoIcons;

        float place_top_bottom = (incraseA);
        float bottom = 9 + forTwoIcons + half;
        float center = (int) (size / 100f * 55 / 2f);

        canvas.drawBitmap(bta, place_left_right, place_top_bottom, paint);
        canvas.drawBitmap(btb, place_left_right2, place_top_bottom, paint);
        canvas.drawBitmap(btc, center, bottom, paint);
        return canvas;
    }


    /**
     * Places ranks 0 to 3 in a two-by-two grid and ignores higher ranks. For size 100 each icon is
     * 40 px with a 10 px gap and a fixed 5 px margin, so columns and rows start at 5 and 55.
     * Returns null when any of ranks 0 to 3 is missing or has no icon.
     */
    private Canvas forFourAndMoreShortcuts(List<ShortcutInfo> shortcuts, Paint paint, int size, Canvas canvas) {

        ShortcutInfo one = null;
        ShortcutInfo two = null;
        ShortcutInfo three = null;
        ShortcutInfo four = null;
        for (ShortcutInfo item : shortcuts) {
            if (item.rank == 0 || item.rank == 1 || item.rank == 2 || item.rank == 3) {
                switch (item.rank) {
                    case 0:
                        one = item;
                        break;
                    case 1:
                        two = item;
                        break;
                    case 2:
                        three = item;
                        break;
                    case 3:
                        four = item;
                        break;
                }
            }
        }
        if (one == null || one.iconBitmap == null ||
                two == null || two.iconBitmap == null ||
                three == null || three.iconBitmap == null ||
                four == null || four.iconBitmap == null) {
            return null;
        }

        int itemSizeA = (int) (size / 100f * 40);
        int tuching = 10;
        int itemSizeB = itemSizeA;
        int itemSizeC = itemSizeA;
        int itemSizeD = itemSizeA;

        Bitmap bta = Bitmap.createScaledBitmap(one.iconBitmap, itemSizeA, itemSizeA, false);
        Bitmap btb = Bitmap.createScaledBitmap(two.iconBitmap, itemSizeB, itemSizeB, false);
        Bitmap btc = Bitmap.createScaledBitmap(three.iconBitmap, itemSizeC, itemSizeC, false);
        Bitmap btd = Bitmap.createScaledBitmap(four.iconBitmap, itemSizeD, itemSizeD, false);

        float half = itemSizeA;

        float forTwoIcons = (int) ((size / 100f) * tuching);

        float increaseA = 5;

        float place_left_right = 0 + increaseA;
        float place_left_right2 = 0 + increaseA + half + forTwoIcons;

        float place_top_bottom = (increaseA);
        float bottom = place_top_bottom + half + forTwoIcons;

        canvas.drawBitmap(bta, place_left_right, place_top_bottom, paint);
        canvas.drawBitmap(btb, place_left_right2, place_top_bottom, paint);
        canvas.drawBitmap(btc, place_left_right, bottom, paint);
        canvas.drawBitmap(btd, place_left_right2, bottom, paint);
        return canvas;
    }


    /**
     * Crops the bitmap to a centred square of its shorter side with
     * ThumbnailUtils.extractThumbnail, then masks it to the circle inscribed in that square.
     */
    private static Bitmap getCircleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        Bitmap squaredBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        Bitmap output = Bitmap.createBitmap(squaredBitmap.getWidth(), squaredBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, squaredBitmap.getWidth(), squaredBitmap.getHeight());

        RectF r = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        // Clears the output to fully transparent, so the area outside the circle stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);

        // The filled oval is the mask; its colour does not matter, only its opaque alpha, which
        // the SRC_IN draw below reads.
        canvas.drawOval(r, paint);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);

        // SRC_IN keeps source pixels only where the oval already covers the destination, which
        // leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squaredBitmap, rect, rect, paint);

        return output;
    }

}
