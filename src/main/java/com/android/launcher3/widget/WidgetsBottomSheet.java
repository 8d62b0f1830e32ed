package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

/** A sheet at the bottom of the home, about one item; subclasses fill it in. */
public class WidgetsBottomSheet extends LinearLayout {

    public WidgetsBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Puts the sheet over the bottom of the home. */
    public void populateAndShow(ItemInfo itemInfo) {
        if (getParent() == null) {
            ViewGroup content = Launcher.getLauncher(getContext()).findViewById(android.R.id.content);
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        onWidgetsBound();
    }

    /** Called when the sheet has been shown. */
    protected void onWidgetsBound() {
    }

    public final void close(boolean animate) {
        handleClose(animate);
    }

    /** Takes the sheet off the home, at once whether animated or not. */
    protected void handleClose(boolean animate) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
