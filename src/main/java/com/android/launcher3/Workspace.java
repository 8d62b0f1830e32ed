package com.android.launcher3;

import android.view.View;

/** The home's pages of items. */
public class Workspace {

    /** Whether the home goes back to its first page when the model reloads. */
    public boolean needRestCurrentPage = true;

    public interface ItemOperator {
        boolean evaluate(ItemInfo info, View view);
    }
}
