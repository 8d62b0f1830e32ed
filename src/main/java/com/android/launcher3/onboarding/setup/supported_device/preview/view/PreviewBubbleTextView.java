/*
 * A text view that shows an item's bitmap as a drawable above its title. applyFromShortcutInfo
 * sets the icon, title, description and tag from a ShortcutInfo, and each later size change scales
 * that top drawable to the view's width.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.onboarding.setup.supported_device.preview.data.PreviewHelper;

/** An app, shortcut or folder of the preview: its icon over its title. */
public class PreviewBubbleTextView extends TextView {

    public PreviewBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFromShortcutInfo(ShortcutInfo info) {
        setCompoundDrawablesWithIntrinsicBounds(null,
                new BitmapDrawable(getResources(), info.iconBitmap), null, null);
        setText(info.title);
        setContentDescription(info.contentDescription);
        setTag(info);
    }

    /** The icon takes its share of the cell's width. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            // PREVIEW_ICON_SIZE_TO_ACTUAL sets the share: were it 0.5, a 100 px wide cell would
            // get a 50 px icon. setCompoundDrawables keeps these bounds, where the
            // intrinsic-bounds setter would replace them.
            int size = Math.round(w * PreviewHelper.PREVIEW_ICON_SIZE_TO_ACTUAL);
            icon.setBounds(0, 0, size, size);
            setCompoundDrawables(null, icon, null, null);
        }
    }
}
