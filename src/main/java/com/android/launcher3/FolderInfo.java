package com.android.launcher3;

/** A folder on the home screen. */
public class FolderInfo extends ItemInfo {
}
