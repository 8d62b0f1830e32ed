/*
 * A linear layout that holds a folder's item views. getItemsInReadingOrder copies them into a new
 * list in child order, so changing that list leaves the children as they are.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/** The open content of a preview folder. */
public class PreviewFolder extends LinearLayout {

    public PreviewFolder(Context context) {
        super(context);
    }

    public ArrayList<View> getItemsInReadingOrder() {
        ArrayList<View> items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            items.add(getChildAt(i));
        }
        return items;
    }
}
