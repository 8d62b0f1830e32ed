package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.launcher3.Utilities;

/** The dock of the preview: one row, its items in the order that they are stored. */
public class PreviewHotseat extends FrameLayout {

    public PreviewHotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getLayout().setGridSize(Utilities.getDockIcons(getContext()), 1);
    }

    public PreviewCellLayout getLayout() {
        return (PreviewCellLayout) getChildAt(0);
    }

    public int getCellXFromOrder(int rank) {
        return rank;
    }

    public int getCellYFromOrder(int rank) {
        return 0;
    }
}
