/*
 * A grid page of the preview that places items by cell. Its size in cells comes from the home
 * screen's column and row counts, or from setGridSize. It holds one
 * PreviewShortcutAndWidgetContainer, which fills it inside the padding and reads mCountX and
 * mCountY to size the cells. addViewToCellLayout puts each item into that container, and
 * getChildAt finds an item by cell.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.Utilities;

/** One page of the preview: a grid of cells, home screen sized, that holds its items. */
public class PreviewCellLayout extends ViewGroup {
    private final PreviewShortcutAndWidgetContainer mShortcutsAndWidgets;
    /**
     * The container reads these counts to divide its size into cells; the constructor and
     * setGridSize set them.
     */
    int mCountX;
    int mCountY;

    public PreviewCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountX = Utilities.getAmountOfHomeScreenCols(context);
        mCountY = Utilities.getAmountOfHomeScreenRows(context);
        mShortcutsAndWidgets = new PreviewShortcutAndWidgetContainer(context);
        addView(mShortcutsAndWidgets);
    }

    public PreviewShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return mShortcutsAndWidgets;
    }

    public int getCountX() {
        return mCountX;
    }

    public void setGridSize(int x, int y) {
        mCountX = x;
        mCountY = y;
        // New counts change every cell's size, so measure and layout have to run again.
        requestLayout();
    }

    /** Adds the view in its cell; false when the cell is outside the grid. */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams lp,
            boolean markCells) {
        // Only the item's top-left cell is tested: with 5 columns, cellX 5 is refused and cellX 4
        // is added.
        if (lp.cellX < 0 || lp.cellX >= mCountX || lp.cellY < 0 || lp.cellY >= mCountY) {
            return false;
        }
        child.setId(childId);
        // The view goes into the inner container, not into this layout, so its cell params drive
        // that container's measure and layout.
        mShortcutsAndWidgets.addView(child, index, lp);
        return true;
    }

    /** The item that covers the cell, or null. */
    public View getChildAt(int x, int y) {
        for (int i = 0; i < mShortcutsAndWidgets.getChildCount(); i++) {
            View child = mShortcutsAndWidgets.getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Spans count: an item at cellX 1 with cellHSpan 2 covers columns 1 and 2, so x 2
            // finds it and x 3 does not. The first match in child order wins.
            if (x >= lp.cellX && x < lp.cellX + lp.cellHSpan
                    && y >= lp.cellY && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The container gets exactly the space inside the padding, and this view takes the size
        // its parent offers whatever the spec mode.
        mShortcutsAndWidgets.measure(
                MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mShortcutsAndWidgets.layout(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
    }

    /** Where an item sits in the grid, in cells. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;
        public boolean canReorder = true;
        public boolean isLockedToGrid = true;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
