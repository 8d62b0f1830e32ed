package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.android.launcher3.badge.BadgeInfo;
import com.android.launcher3.badge.BadgeRendererForPreview;
import com.velrovio.hexa.R;

/**
 * An app's icon with its label, as the settings previews show it. It follows the icon and label
 * settings of one icon type: 0 the home screen, 1 the app drawer, 2 folders (attribute
 * iconDisplay in a layout, resetSettingsIconType in code).
 */
public class BubbleTextViewForPreview extends TextView {

    private static final String[] ICON_SIZE_KEYS =
            {"pref_icon_size_home", "pref_icon_size_drawer", "pref_icon_size_folder"};
    private static final String[] SHOW_LABELS_KEYS =
            {"pref_desktop_show_labels", "pref_drawer_show_labels", "pref_folder_show_labels"};
    private static final String[] FONT_KEYS =
            {"pref_workspace_label_font", "pref_drawer_label_font", "pref_folder_label_font"};
    private static final String[] TEXT_SIZE_KEYS =
            {"pref_text_size_home", "pref_text_size_drawer", "pref_text_size_folder"};
    private static final String[] TWO_LINES_KEYS =
            {"pref_home_label_two_lines", "pref_drawer_label_two_lines", "pref_folder_label_two_lines"};
    private static final String[] CHANGE_COLOR_KEYS =
            {"pref_change_workspace_label_color", "pref_change_drawer_label_color", null};
    private static final String[] COLOR_KEYS =
            {"pref_workspace_label_color_picker", "pref_drawer_label_color_picker", null};

    private static final int ICON_SIZE_DP = 48;
    private static final int TEXT_SIZE_SP = 12;

    private int mIconType;
    private int mIconSize;
    private int mLabelColor;
    private Drawable mIcon;
    private BadgeInfo mBadgeInfo;
    private BadgeRendererForPreview mBadgeRenderer;

    public BubbleTextViewForPreview(Context context) {
        this(context, null);
    }

    public BubbleTextViewForPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleTextViewForPreview);
        mIconType = a.getInt(R.styleable.BubbleTextViewForPreview_iconDisplay, 0);
        a.recycle();
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setEllipsize(TextUtils.TruncateAt.END);
        setShadowLayer(4, 0, 1, 0x8A000000);
        resetSettings();
    }

    /** Shows the app's icon and title; the app becomes the tag. */
    public void applyFromApplicationInfo(AppInfo info) {
        setTag(info);
        setText(info.title);
        setIcon(new BitmapDrawable(getResources(), info.iconBitmap));
    }

    /** Reads the settings of this view's icon type again. */
    public void resetSettings() {
        resetSettingsIconType(mIconType);
    }

    /** Follows the settings of the given icon type from now on and reads them. */
    public void resetSettingsIconType(int type) {
        mIconType = type;
        SharedPreferences prefs = Utilities.getPrefs(getContext());
        mIconSize = Math.round(ICON_SIZE_DP * getResources().getDisplayMetrics().density
                * prefs.getFloat(ICON_SIZE_KEYS[type], 1f));
        setTypeface(Typeface.create(prefs.getString(FONT_KEYS[type], "sans-serif"), Typeface.NORMAL));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * prefs.getFloat(TEXT_SIZE_KEYS[type], 1f));
        setMaxLines(prefs.getBoolean(TWO_LINES_KEYS[type], false) ? 2 : 1);
        mLabelColor = CHANGE_COLOR_KEYS[type] != null && prefs.getBoolean(CHANGE_COLOR_KEYS[type], false)
                ? Color.parseColor(prefs.getString(COLOR_KEYS[type], "#FFFFFF")) : Color.WHITE;
        setTextVisibility(prefs.getBoolean(SHOW_LABELS_KEYS[type], true));
    }

    public void setTextVisibility(boolean visible) {
        setTextColor(visible ? mLabelColor : Color.TRANSPARENT);
    }

    public int getIconSize() {
        return mIconSize;
    }

    /** The size that the next setIcon gives the icon. */
    public void setIconSize(int size) {
        mIconSize = size;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /** Shows icon above the label, at the icon size. */
    public void setIcon(Drawable icon) {
        mIcon = icon;
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
    }

    /** Draws badgeInfo's badge on the icon with the renderer; a null badge draws none. */
    public void applyNullBadgeState(AppInfo info, boolean animate, BadgeInfo badgeInfo,
            BadgeRendererForPreview renderer) {
        mBadgeInfo = badgeInfo;
        mBadgeRenderer = renderer;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeInfo != null && mBadgeInfo.getNotificationCount() > 0 && mIcon != null) {
            int left = getScrollX() + getCompoundPaddingLeft() + (getWidth()
                    - getCompoundPaddingLeft() - getCompoundPaddingRight() - mIconSize) / 2;
            int top = getScrollY() + getPaddingTop();
            mBadgeRenderer.draw(canvas, new Rect(left, top, left + mIconSize, top + mIconSize),
                    mBadgeInfo);
        }
    }
}
