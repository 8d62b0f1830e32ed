package com.android.launcher3.badge;

import com.android.launcher3.ItemInfo;

/** The notifications of one item, as its badge counts them. */
public class BadgeInfo {

    private int mNotificationCount;

    /** The badge of item; the previews pass null for a sample badge. */
    public BadgeInfo(ItemInfo item) {
    }

    public int getNotificationCount() {
        return mNotificationCount;
    }

    public void setNotificationCount(int count) {
        mNotificationCount = count;
    }
}
