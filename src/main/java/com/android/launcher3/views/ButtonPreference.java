/*
 * A preference row that hides its widget frame until setWidgetFrameVisible turns it on. The flag
 * is applied each time the row's view is bound.
 */
package com.android.launcher3.views;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

/** A settings row whose widget (android:widgetLayout) shows only when asked to. */
public class ButtonPreference extends Preference {

    private boolean mWidgetFrameVisible = false;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWidgetFrameVisible(boolean isVisible) {
        // Only a real change calls notifyChanged, which makes the list bind the row again.
        if (mWidgetFrameVisible != isVisible) {
            mWidgetFrameVisible = isVisible;
            notifyChanged();
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View widgetFrame = view.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            widgetFrame.setVisibility(mWidgetFrameVisible ? View.VISIBLE : View.GONE);
        }
    }
}
