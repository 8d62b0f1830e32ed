/*
 * Shows a launcher home screen as a paged preview that ignores touches; each page is a
 * PreviewCellLayout registered under a screen id. insertNewWorkspaceScreen adds a page to the id
 * map, the order list and the child list at the same index, and bindAndInitFirstWorkspaceScreen
 * builds screen FIRST_SCREEN_ID with a clock/search row on top. Bound items reach pages through
 * addInScreenFromBind and addInScreen: hotseat items go to the PreviewHotseat given by setHotseat,
 * which must be set before any hotseat item is bound, and desktop items go only to the first
 * screen. A pending snapToPage callback is held until onPageEndMoving, and a finished reorder
 * rebuilds the screen order from the children and saves it through LauncherModel.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.animation.LayoutTransition;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.DropTarget;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.PagedView;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.accessibility.OverviewAccessibilityDelegate;
import com.android.launcher3.onboarding.setup.supported_device.preview.data.PreviewHelper;
import com.android.launcher3.util.LongArrayMap;
import com.velrovio.hexa.catcher.ManufacturerUtil;

import java.util.ArrayList;

/**
 * Screen ids are linked to child pages by two structures kept in step: mWorkspaceScreens maps id
 * to page, and mScreenOrder lists ids in child order, so index i of mScreenOrder is the id of
 * getChildAt(i) while pages are added only through insertNewWorkspaceScreen and reordered only
 * through the reorder callbacks.
 */
public class PreviewWorkspace extends PagedView
        implements ViewGroup.OnHierarchyChangeListener, Insettable {
    /**
     * Negative ids keep these markers apart from real screen ids such as FIRST_SCREEN_ID 0;
     * addInScreen rejects EXTRA_EMPTY_SCREEN_ID, and getPageDescription treats its page as the
     * new-page slot.
     */
    public static final long EXTRA_EMPTY_SCREEN_ID = -201;  // This MUST be unique
    public static final long FIRST_SCREEN_ID = 0;
    /**
     * hasCustomContent is true only when this id is first in mScreenOrder, which moves the default
     * page to 1 and shifts the page numbering in the descriptions by one.
     */
    private static final long CUSTOM_CONTENT_SCREEN_ID = -301;  // This MUST be unique

    private static final String TAG = "Launcher.Workspace";

    /**
     * Passed by getFirstMatch so that folder icons are tested themselves and the items inside
     * folders are not searched.
     */
    private static final boolean MAP_NO_RECURSE = false;

    // These are temporary variables to prevent having to allocate a new object just to
    // return an (x, y) value from helper functions. Do NOT use them to maintain other state.
    private final Canvas mCanvas;
    /**
     * getPageAreaRelativeToDragLayer fills this pair with a point in this view, and the drag layer
     * converts it in place.
     */
    private final int[] mTempXY = new int[2];
    /**
     * Read by addInScreenFromBind and addInScreen for items in container -101; it is null until
     * setHotseat is called.
     */
    private PreviewHotseat hotseat;
    private InvariantDeviceProfile invariantDeviceProfile;
    /**
     * Built from a new InvariantDeviceProfile in the constructor; it supplies the padding of each
     * page inserted later.
     */
    private DeviceProfile deviceProfile;

    boolean mChildrenLayersEnabled = true;

    /**
     * Is the user is dragging workspace icons in extra overview mode
     */
    public enum State {
        /** Normal state */
        NORMAL(false, false, 1),
        /** The screen has moved to the side to choose the custom contents */
        NORMAL_HIDDEN(false, false, 4),

        /** User is dragging shortcuts/widgets in [exta] overview mode */
        SPRING_LOADED(false, true, 1),

        /** User is in [extra] overview mode **/
        OVERVIEW(true, true, 6),
        /** User is in [extra] overview mode and hotseat has hidden */
        OVERVIEW_HIDDEN(true, false, 5);

        public final int containerType;
        public final boolean shouldUpdateWidget;
        public final boolean hasMultipleVisiblePages;

        /**
         * The argument order differs from the order of the field declarations: the integer
         * container type comes last.
         */
        State(boolean shouldUpdateWidget, boolean hasMultipleVisiblePages, int containerType) {
            this.shouldUpdateWidget = shouldUpdateWidget;
            this.hasMultipleVisiblePages = hasMultipleVisiblePages;
            this.containerType = containerType;
        }
    }

    /**
     * A fraction of full size; for example, a resource value of 70 gives 0.7, which initWorkspace
     * passes on as the minimum page scale.
     */
    private final float mOverviewModeShrinkFactor;

    /**
     * Used to inflate the Workspace from XML.
     *
     * @param context The application's context.
     * @param attrs   The attributes set containing the Workspace's customization values.
     */
    public PreviewWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCanvas = new Canvas();

        Resources res = getResources();
        // The profile and the wallpaper manager are assigned before initWorkspace runs, because
        // setWallpaperDimension captures mWallpaperManager in its background task.
        invariantDeviceProfile = new InvariantDeviceProfile(context);
        deviceProfile = invariantDeviceProfile.getDeviceProfile(context);
        mWallpaperManager = WallpaperManager.getInstance(context);
        mOverviewModeShrinkFactor =
                res.getInteger(R.integer.config_workspaceOverviewShrinkPercentage) / 100f;

        // The listener is registered before any page is added, so onChildViewAdded sees every
        // child and rejects any that is not a PreviewCellLayout.
        setOnHierarchyChangeListener(this);
        setHapticFeedbackEnabled(false);
        initWorkspace();

        setMotionEventSplittingEnabled(true);

    }

    /**
     * Used to inflate the Workspace from XML.
     *
     * @param context The application's context.
     * @param attrs   The attributes set containing the Workspace's customization values.
     */
    public PreviewWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setHotseat(PreviewHotseat hotseat) {
        this.hotseat = hotseat;
    }

    @Override
    public void setInsets(Rect insets) {
        // Stores the insets, then passes them on only to the first child of the custom-content
        // screen, and only if that screen exists and the child is Insettable; regular pages do not
        // receive them.
        mInsets.set(insets);
        PreviewCellLayout cl = getScreenWithId(CUSTOM_CONTENT_SCREEN_ID);
        if (cl != null) {
            View child = cl.getShortcutsAndWidgets().getChildAt(0);
            if (child instanceof Insettable) {
                ((Insettable) child).setInsets(mInsets);
            }
        }
    }

    final WallpaperManager mWallpaperManager;

    /**
     * Returning true from evaluate ends mapOverItems at that item.
     */
    public interface ItemOperator {
        boolean evaluate(ItemInfo info, View view);
    }

    protected void initWorkspace() {
        // When this runs from the constructor no screens have been inserted yet, so
        // hasCustomContent is false and the start page is 0.
        mCurrentPage = getDefaultPage();
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        setMinScale(mOverviewModeShrinkFactor);
        // Transitions are set up before any page is inserted, so later page removals can animate.
        setupLayoutTransition();
        setWallpaperDimension();
    }

    @Override
    public void initParentViews(View parent) {
        super.initParentViews(parent);
        mPageIndicator.setAccessibilityDelegate(new OverviewAccessibilityDelegate());
    }


    /**
     * Keyed by screen id; insertNewWorkspaceScreen refuses an id that is already present, so each
     * id maps to exactly one page.
     */
    final LongArrayMap<PreviewCellLayout> mWorkspaceScreens = new LongArrayMap<>();
    /**
     * Screen ids in child order; onEndReordering rebuilds it from the children after pages are
     * dragged.
     */
    final ArrayList<Long> mScreenOrder = new ArrayList<>();
    private LayoutTransition mLayoutTransition;
    private boolean mUnlockWallpaperFromDefaultPageOnLayout;

    /**
     * The result is collected in a one-slot array because the anonymous operator cannot assign a
     * local variable; the walk stops at the first accepted view, and null is returned when no item
     * matches.
     */
    public View getFirstMatch(final PreviewWorkspace.ItemOperator operator) {
        final View[] value = new View[1];
        mapOverItems(MAP_NO_RECURSE, new PreviewWorkspace.ItemOperator() {
            @Override
            public boolean evaluate(ItemInfo info, View view) {
                if (operator.evaluate(info, view)) {
                    value[0] = view;
                    return true;
                }
                return false;
            }
        });
        return value[0];
    }

    /**
     * When a custom-content page holds index 0, page 1 is chosen so that the first regular screen
     * is shown first.
     */
    private int getDefaultPage() {
        if (hasCustomContent()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only removals animate: DISAPPEARING and CHANGE_DISAPPEARING are enabled while APPEARING and
     * CHANGE_APPEARING are disabled, so inserted screens appear without animation.
     */
    private void setupLayoutTransition() {
        mLayoutTransition = new LayoutTransition();
        mLayoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);


        mLayoutTransition.disableTransitionType(LayoutTransition.APPEARING);
        mLayoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        setLayoutTransition(mLayoutTransition);
    }

    /**
     * Reattaches the same transition object built in setupLayoutTransition; onEndReordering calls
     * it after the reorder has been saved.
     */
    void enableLayoutTransitions() {
        setLayoutTransition(mLayoutTransition);
    }

    void disableLayoutTransitions() {
        setLayoutTransition(null);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        // Rejecting other types keeps valid the casts to PreviewCellLayout in the page loops
        // below.
        if (!(child instanceof PreviewCellLayout)) {
            throw new IllegalArgumentException("A Workspace can only have CellLayout children.");
        }
        PreviewCellLayout cl = ((PreviewCellLayout) child);
        cl.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        super.onChildViewAdded(parent, child);
    }


    /**
     * Builds screen FIRST_SCREEN_ID at index 0 with the clock/search view across the whole top
     * row, for example spanning 5 x 1 on a 5-column grid. It must run only while that screen is
     * absent, since insertNewWorkspaceScreen returns null for an existing id.
     */
    public void bindAndInitFirstWorkspaceScreen(View qsb) {
        PreviewCellLayout firstScreen = insertNewWorkspaceScreen(FIRST_SCREEN_ID, 0);
        View cell = LayoutInflater.from(getContext()).inflate(
                R.layout.preview_search_container_workspace_q, firstScreen, false);

        PreviewCellLayout.LayoutParams lp = new PreviewCellLayout.LayoutParams(0, 0,
                firstScreen.getCountX(), 1);
        lp.canReorder = false;

        TextView title_time = cell.findViewById(R.id.title_time);
        TextView clock = cell.findViewById(R.id.clock);
        title_time.setTextSize(PreviewHelper.PREVIEW_SMART_VIEW_TEXT_SIZE);
        clock.setTextSize(PreviewHelper.PREVIEW_SMART_VIEW_TEXT_SIZE);

        // The view is added at child index 0 under the fixed id R.id.search_container_workspace
        // instead of an item id; a false result is only logged.
        boolean markedAdded = firstScreen.addViewToCellLayout(cell, 0,
                R.id.search_container_workspace, lp, true);

        if (!markedAdded) {
            Log.e(TAG, "Failed to add to item at (0, 0) to CellLayout");
        }

        // The grid gets one row more than the configured home-screen row count, for example 5 rows
        // become a 6-row grid, while the clock view fills row 0.
        int gridSize = Utilities.getAmountOfHomeScreenRows(getContext());
        firstScreen.setGridSize(Utilities.getAmountOfHomeScreenCols(getContext()),
                gridSize + 1);

    }

    /**
     * Returns null and changes nothing when screenId is already present. Otherwise it inflates a
     * page, pads its left, right and bottom sides from the device profile, and records it in the
     * map, the order list and the child list at the same index, so those three stay aligned.
     * insertIndex must lie between 0 and the current page count.
     */
    public PreviewCellLayout insertNewWorkspaceScreen(long screenId, int insertIndex) {
        if (mWorkspaceScreens.containsKey(screenId)) {
            return null;
        }

        Context context = getContext();
        PreviewCellLayout newScreen = (PreviewCellLayout)
                LayoutInflater.from(context).inflate(R.layout.preview_workspace_layout, this, false);

        int padding = deviceProfile.cellLayoutPaddingLeftRightPx;
        newScreen.setPadding(padding, 0, padding, deviceProfile.cellLayoutBottomPaddingPx);

        mWorkspaceScreens.put(screenId, newScreen);
        mScreenOrder.add(insertIndex, screenId);
        addView(newScreen, insertIndex);
        return newScreen;
    }


    public PreviewCellLayout getScreenWithId(long screenId) {
        return mWorkspaceScreens.get(screenId);
    }

    /**
     * Finds the page by a search over the map's values; a page that is not in the map gives -1.
     */
    public long getIdForScreen(PreviewCellLayout layout) {
        int index = mWorkspaceScreens.indexOfValue(layout);
        if (index != -1) {
            return mWorkspaceScreens.keyAt(index);
        } else {
            return -1;
        }
    }

    public boolean isSwitchingState() {
        return mIsSwitchingState;
    }


    private boolean mIsSwitchingState = false;

    protected void setWallpaperDimension() {
        final Context context = getContext();

        // Runs on a background pool; it asks for the profile's default wallpaper size only when
        // that size differs from the current desired minimum in either dimension.
        Utilities.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                InvariantDeviceProfile inv = LauncherAppState.getIDP(context);
                Point defaultWallpaperSize = inv.defaultWallpaperSize;
                if (defaultWallpaperSize.x != mWallpaperManager.getDesiredMinimumWidth()
                        || defaultWallpaperSize.y != mWallpaperManager.getDesiredMinimumHeight()) {
                    mWallpaperManager.suggestDesiredDimensions(defaultWallpaperSize.x,
                            defaultWallpaperSize.y);
                }
            }
        });
    }

    /**
     * Holds at most one pending callback: a new snap first runs the previous callback at once, and
     * onPageEndMoving runs and clears the current one.
     */
    private Runnable mDelayedSnapToPageRunnable;

    protected void snapToPage(int whichPage, Runnable r) {
        // 950 is the default duration passed on to PagedView.
        snapToPage(whichPage, 950, r);
    }

    protected void snapToPage(int whichPage, int duration, Runnable r) {
        if (mDelayedSnapToPageRunnable != null) {
            mDelayedSnapToPageRunnable.run();
        }
        mDelayedSnapToPageRunnable = r;
        snapToPage(whichPage, duration);
    }

    @Override
    protected void onPageEndMoving() {
        // The snap's callback runs once its page has settled.
        if (mDelayedSnapToPageRunnable != null) {
            // The field is cleared before the callback runs, so a callback that starts another
            // snap does not have its new callback run or replaced here.
            Runnable r = mDelayedSnapToPageRunnable;
            mDelayedSnapToPageRunnable = null;
            r.run();
        }
    }

    private String mCustomContentDescription = "";

    public boolean hasCustomContent() {
        // The Long at index 0 is unboxed for the == comparison, so this compares values and not
        // object identity.
        return (mScreenOrder.size() > 0)
                && (mScreenOrder.get(0) == CUSTOM_CONTENT_SCREEN_ID);
    }

    public int numCustomPages() {
        return hasCustomContent() ? 1 : 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getWindowToken();
        computeScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Left empty, so taps that no child handles have no effect.
     */
    @Override
    protected void onUnhandledTap(MotionEvent ev) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The preview does not react to touches
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mUnlockWallpaperFromDefaultPageOnLayout) {
            mUnlockWallpaperFromDefaultPageOnLayout = false;
        }
        if (mFirstLayout && mCurrentPage >= 0) {
            int scrollWidth = getChildCount();
        }

        super.onLayout(changed, l, t, r, b);
    }

    protected void onResume() {
    }


    @Override
    public int getDescendantFocusability() {
        // Any state other than NORMAL keeps focus away from all descendants.
        if (workspaceInModalState()) {
            return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        }
        return super.getDescendantFocusability();
    }

    public boolean workspaceInModalState() {
        return mState != State.NORMAL;
    }


    // Override the method for calculating scroll range for the pages in extra overview mode.
    @Override
    protected void getFreeScrollPageRange(int[] range) {
        getOverviewModePages(range);
    }

    /**
     * The range starts after the custom page and ends at the last page, with both ends clamped to
     * at least 0. For example, a custom page plus three screens (4 children) gives [1, 3]; one
     * child that is a custom page gives [0, 0]; no children gives [0, 0].
     */
    private void getOverviewModePages(int[] range) {
        int numCustomPages = numCustomPages();
        int pageCount = getChildCount();
        range[0] = Math.max(0, Math.min(numCustomPages, pageCount - 1));
        range[1] = Math.max(0, pageCount - 1);
    }

    @Override
    public void onStartReordering() {
        super.onStartReordering();
        // Transitions are off while pages are dragged and are restored in onEndReordering.
        disableLayoutTransitions();
    }

    @Override
    public void onEndReordering() {
        super.onEndReordering();

        // Update the model for the new screen order
        ArrayList<Long> orderedScreens = (ArrayList<Long>) mScreenOrder.clone();
        // The order is rebuilt from the current child order by looking up each page's id in the
        // map, then saved through LauncherModel before transitions are turned back on.
        mScreenOrder.clear();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            PreviewCellLayout cl = (PreviewCellLayout) getChildAt(i);
            long screenId = getIdForScreen(cl);
            mScreenOrder.add(screenId);
        }

        LauncherModel.updateWorkspaceScreenOrder(getContext(), mScreenOrder);
        enableLayoutTransitions();
    }


    @ViewDebug.ExportedProperty(category = "launcher")
    private State mState = State.NORMAL;


    public State getState() {
        return mState;
    }

    /**
     * Each child is cast to PreviewCellLayout, which onChildViewAdded enforces; the hotseat's
     * container is not included.
     */
    ArrayList<PreviewShortcutAndWidgetContainer> getAllShortcutAndWidgetContainers() {
        ArrayList<PreviewShortcutAndWidgetContainer> containers = new ArrayList<>();
        int screenCount = getChildCount();
        for (int screen = 0; screen < screenCount; screen++) {
            containers.add(((PreviewCellLayout) getChildAt(screen)).getShortcutsAndWidgets());
        }
        return containers;
    }

    /**
     * Visits pages in child order and items in each container's child order. With recurse set, a
     * folder icon is replaced by its folder's items in reading order. The first true from op ends
     * the whole walk. Each item's tag must be an ItemInfo or null, or the cast throws.
     */
    void mapOverItems(boolean recurse, PreviewWorkspace.ItemOperator op) {
        final ArrayList<PreviewShortcutAndWidgetContainer> containers =
                getAllShortcutAndWidgetContainers();
        final int containerCount = containers.size();
        for (int containerIndex = 0; containerIndex < containerCount; containerIndex++) {
            PreviewShortcutAndWidgetContainer container = containers.get(containerIndex);
            // map over all the shortcuts on the workspace
            final int itemCount = container.getChildCount();
            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                View item = container.getChildAt(itemIndex);
                ItemInfo info = (ItemInfo) item.getTag();

                if (recurse && info instanceof FolderInfo && item instanceof PreviewFolderIcon) {
                    ArrayList<View> folderChildren =
                            ((PreviewFolderIcon) item).getFolder().getItemsInReadingOrder();
                    final int size = folderChildren.size();
                    for (int j = 0; j < size; j++) {
                        View v = folderChildren.get(j);
                        if (op.evaluate((ItemInfo) v.getTag(), v)) {
                            return;
                        }
                    }
                } else {
                    if (op.evaluate(info, item)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scrolling stops at the first and last pages instead of wrapping around.
     */
    @Override
    protected boolean isPagedViewCircledScroll() {
        return false;
    }


    @Override
    protected String getPageIndicatorDescription() {
        return getResources().getString(R.string.all_apps_button_label);
    }

    @Override
    protected String getCurrentPageDescription() {
        // While a scroll is under way the target page (mNextPage other than -1) is described
        // instead of the current one.
        if (hasCustomContent() && getNextPage() == 0) {
            return mCustomContentDescription;
        } else {
            return getPageDescription(mNextPage != -1 ? mNextPage :
                    mCurrentPage);
        }
    }

    /**
     * Numbers pages from 1 after the custom page and leaves an extra empty screen out of the
     * total. For example, with a custom page, three screens and the extra screen at index 4: count
     * is 5 - 1 = 4, less 1 is 3, so index 2 is formatted with 2 and 3, and index 4 gets the
     * new-page label. With no non-custom pages, the home label is returned.
     */
    private String getPageDescription(int dragPageIndex) {
        int numCustomPages = numCustomPages();
        int count = getChildCount() - numCustomPages;
        int extraScreenIndex = mScreenOrder.indexOf(EXTRA_EMPTY_SCREEN_ID);
        if (extraScreenIndex >= 0 && count > 1) {
            if (dragPageIndex == extraScreenIndex) {
                return getContext().getString(R.string.workspace_new_page);
            } else {
                // claim one less screen if there is an empty screen that isn't being
                // dragged, and there are other non-custom pages
                count -= 1;
            }
        }
        if (count == 0) {
            return getContext().getString(R.string.all_apps_home_button_label);
        } else {
            return getContext().getString(R.string.workspace_scroll_format,
                    (dragPageIndex + 1 - numCustomPages), count);
        }
    }

    @Override
    public boolean enableFreeScroll() {
        // Only OVERVIEW defers to PagedView; every other state logs a warning and returns false.
        if (getState() == State.OVERVIEW) {
            return super.enableFreeScroll();
        } else {
            Log.w(TAG, "enableFreeScroll called but not in overview: state=" + getState());
        }
        return false;
    }

    /**
     * Takes the offset of the target page's item container within this view, converts that point
     * in place into indicator coordinates, and scales the container's measured size by the
     * returned factor. For example, a scale of 0.5 turns a 1000 px wide container into a 500 px
     * wide rect. outArea is left untouched when no page exists at that index.
     */
    public void getPageAreaRelativeToDragLayer(Rect outArea, PreviewDragLayer indicator) {
        int index = getNextPage();
        PreviewCellLayout page = (PreviewCellLayout) getChildAt(index);
        if (page == null) {
            return;
        }

        PreviewShortcutAndWidgetContainer boundingLayout = page.getShortcutsAndWidgets();
        mTempXY[0] = getViewportOffsetX() + getPaddingLeft()
                + boundingLayout.getLeft();
        mTempXY[1] =
                page.getTop() + boundingLayout.getTop();

        float scale = indicator.getDescendantCoordRelativeToSelf(this, mTempXY);

        outArea.set(mTempXY[0], mTempXY[1],
                (int) (mTempXY[0] + scale * boundingLayout.getMeasuredWidth()),
                (int) (mTempXY[1] + scale * boundingLayout.getMeasuredHeight()));
    }

    /**
     * Only hotseat items and items on FIRST_SCREEN_ID are placed; items on any other screen are
     * dropped. For hotseat items, screenId holds the rank, which the hotseat grid turns into a
     * cell, except on devices matched by the ManufacturerUtil check, where cellX is kept and the
     * row is forced to 0.
     */
    public void addInScreenFromBind(View view, ItemInfo info) {
        int x = info.cellX;
        int y = info.cellY;
        long screenId = info.screenId;
        int hotseatRank = (int) info.screenId;
        long container = info.container;
        // -101 is the hotseat container
        if (container == -101L) {

            if (ManufacturerUtil.isXiaomiDevice()) {
                y = 0;
            } else {
                x = hotseat.getCellXFromOrder(hotseatRank);
                y = hotseat.getCellYFromOrder(hotseatRank);
            }

        } else if (screenId != FIRST_SCREEN_ID)
            return;
        addInScreen(view, info.container, info.screenId, x, y, info.spanX, info.spanY);
    }

    /**
     * Similar to {@link #addInScreen(View, long, long, int, int, int, int)}, except that this
     * method correctly chooses the container.
     */
    public void addInScreen(View child, ItemInfo item) {
        addInScreen(child, item.container, item.screenId, item.cellX, item.cellY, item.spanX,
                item.spanY);
    }

    /**
     * Adds the specified child in the specified screen.
     *
     * @param child     The view to add
     * @param container The container id of child.
     * @param screenId  The screen id of child.
     * @param x         The X position of the child
     * @param y         The Y position  of the child
     * @param spanX     The number of cells spanned horizontally by the child.
     * @param spanY     The number of cells spanned vertically by the child.
     */
    private void addInScreen(View child, long container, long screenId, int x, int y,
                             int spanX, int spanY) {
        // -100 is the desktop container
        if (container == -100L && getScreenWithId(
                screenId) == null) {
            // A desktop item whose screen was never inserted is logged and dropped instead of
            // being added.
            Log.e(TAG, "Skipping child, screenId " + screenId + " not found");
            // DEBUGGING - Print out the stack trace to see where we are adding from
            new Throwable().printStackTrace();
            return;
        }
        // This check comes after the missing-screen check, so a desktop item on the extra empty
        // screen returns early when that screen does not exist; in other cases this id throws.
        if (screenId == EXTRA_EMPTY_SCREEN_ID) {
            // This should never happen
            throw new RuntimeException("Screen id should not be EXTRA_EMPTY_SCREEN_ID");
        }

        // Text icons and folder icons are set up for the preview before they are placed.
        if (child instanceof PreviewBubbleTextView) {
            PreviewBubbleTextView bubbleChild = (PreviewBubbleTextView) child;
            bubbleChild.setTextSize(PreviewHelper.PREVIEW_TEXT_SIZE);
        }

        if (child instanceof PreviewDoubleShadowBubbleTextView) {
            PreviewDoubleShadowBubbleTextView bubbleChild = (PreviewDoubleShadowBubbleTextView) child;
            bubbleChild.setTextSize(PreviewHelper.PREVIEW_TEXT_SIZE);
        }

        if (child instanceof PreviewFolderIcon) {
            ((PreviewFolderIcon) child).setBackgroundVisible(true);
        }

        PreviewCellLayout layout;
        // -101 is the hotseat container
        if (container == -101L) {
            layout = hotseat.getLayout();
            if (child instanceof PreviewFolderIcon) {
                ((PreviewFolderIcon) child).setTextVisible(Utilities.labelsInHotseat(getContext()));
            }
        } else {
            if (child instanceof PreviewFolderIcon) {
                ((PreviewFolderIcon) child).setTextVisible(true);
            }
            layout = getScreenWithId(screenId);
        }

        ViewGroup.LayoutParams genericLp = child.getLayoutParams();
        PreviewCellLayout.LayoutParams lp;
        // Existing cell layout params are reused and overwritten in place; null or any other
        // params type is replaced with new ones.
        if (genericLp == null || !(genericLp instanceof PreviewCellLayout.LayoutParams)) {
            lp = new PreviewCellLayout.LayoutParams(x, y, spanX, spanY);
        } else {
            lp = (PreviewCellLayout.LayoutParams) genericLp;
            lp.cellX = x;
            lp.cellY = y;
            lp.cellHSpan = spanX;
            lp.cellVSpan = spanY;
        }

        // The item leaves grid locking only when both spans are negative.
        if (spanX < 0 && spanY < 0) {
            lp.isLockedToGrid = false;
        }

        // Get the canonical child id to uniquely represent this view in this screen
        int childId = getViewIdForItem((ItemInfo) child.getTag());
        // Folders are added with the last argument false and skip the haptic and long-click setup
        // below.
        boolean isFolder = child instanceof PreviewFolder;
        boolean markedAdded = layout.addViewToCellLayout(child, -1 /*insertIndex*/, childId, lp,
                !isFolder);
        if (!markedAdded) {
            Log.e(TAG, "Failed to add to item at (" + lp.cellX + "," + lp.cellY
                    + ") to CellLayout");
        }
        if (!isFolder) {
            child.setHapticFeedbackEnabled(false);
            child.setOnLongClickListener(mLongClickListener);
        }
    }

    /**
     * A narrowing cast: an id of 2^32 + 5 becomes 5, so ids beyond int range can clash.
     */
    public int getViewIdForItem(ItemInfo info) {
        return (int) info.id;
    }

    /**
     * Only the pages that are children of this view are searched; null is returned when the view
     * is on none of them.
     */
    public PreviewCellLayout getParentCellLayoutForView(View v) {
        ArrayList<PreviewCellLayout> layouts = getWorkspaceAndHotseatCellLayouts();
        for (PreviewCellLayout layout : layouts) {
            if (layout.getShortcutsAndWidgets().indexOfChild(v) > -1) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Returns the pages in child order; despite the method's name, the hotseat layout is not
     * added.
     */
    ArrayList<PreviewCellLayout> getWorkspaceAndHotseatCellLayouts() {
        ArrayList<PreviewCellLayout> layouts = new ArrayList<>();
        int screenCount = getChildCount();
        for (int screen = 0; screen < screenCount; screen++) {
            layouts.add(((PreviewCellLayout) getChildAt(screen)));
        }
        return layouts;
    }

    public boolean addToExistingFolderIfNecessary(View child, PreviewCellLayout target, int[] targetCell,
            float f, DropTarget.DragObject dragObject, boolean b) {
        target.getChildAt(targetCell[0], targetCell[1]);
        return false;
    }

    public Object getFirstMatch(Workspace.ItemOperator operator) {
        return null;
    }
}
