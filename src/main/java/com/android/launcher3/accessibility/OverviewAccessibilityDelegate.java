package com.android.launcher3.accessibility;

import android.view.View;

/** Accessibility of the page indicator in the overview. */
public class OverviewAccessibilityDelegate extends View.AccessibilityDelegate {
}
