package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The preview's top layer, in whose coordinates the pages are measured. */
public class PreviewDragLayer extends FrameLayout {

    public PreviewDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the coordinates in the descendant into this view's; returns the descendant's scale. */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        float scale = 1f;
        float x = coord[0];
        float y = coord[1];
        View view = descendant;
        while (view != this && view != null) {
            x = x * view.getScaleX() + view.getLeft() + view.getTranslationX() - view.getScrollX();
            y = y * view.getScaleY() + view.getTop() + view.getTranslationY() - view.getScrollY();
            scale *= view.getScaleX();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        coord[0] = Math.round(x);
        coord[1] = Math.round(y);
        return scale;
    }
}
