/*
 * Lays out a PreviewCellLayout's items on equal cells. Cell width and height are this view's
 * measured size divided by the parent's column and row counts, so it must sit directly in a
 * PreviewCellLayout and be measured before its children are placed.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** The items of a PreviewCellLayout, each laid on its cells. */
public class PreviewShortcutAndWidgetContainer extends ViewGroup {

    public PreviewShortcutAndWidgetContainer(Context context) {
        super(context);
    }

    private int cellWidth() {
        // A count of zero is taken as one, so the division cannot fail. With 1080 px and 5 columns
        // a cell is 216 px, and integer division drops any remainder.
        return getMeasuredWidth() / Math.max(1, ((PreviewCellLayout) getParent()).mCountX);
    }

    private int cellHeight() {
        return getMeasuredHeight() / Math.max(1, ((PreviewCellLayout) getParent()).mCountY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PreviewCellLayout.LayoutParams lp = (PreviewCellLayout.LayoutParams) child.getLayoutParams();
            // Each child is sized exactly to its span: 2 columns of 216 px give 432 px.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth() * lp.cellHSpan, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight() * lp.cellVSpan, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PreviewCellLayout.LayoutParams lp = (PreviewCellLayout.LayoutParams) child.getLayoutParams();
            int left = lp.cellX * cellWidth();
            int top = lp.cellY * cellHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
