/*
 * Previews a notification badge on a single app icon, drawn over the device wallpaper. initViews
 * builds the icon from scratch: it makes a fresh view for the first app in AllAppsList.data, gives
 * it a badge with a fixed count, and draws that badge with a renderer sized to the icon. A
 * preference listener reruns the whole build whenever one of seven badge keys changes, so every
 * redraw starts from a new icon and renderer rather than updating the old one. onDestroy
 * unregisters that same listener.
 */
package com.velrovio.hexa.preference.icons.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.android.launcher3.badge.BadgeInfo;
import com.android.launcher3.badge.BadgeRendererForPreview;
import com.velrovio.hexa.R;

public class IconsNotificationPreview extends Fragment {

    private static final String TAG = IconsNotificationPreview.class.getSimpleName();
    /**
     * Rebuilt on every initViews call, sized to the icon made in that call.
     */
    private BadgeRendererForPreview badgeRender;
    /**
     * Replaced on every initViews call; carries the sample count shown in the badge.
     */
    private BadgeInfo badgeInfo;
    private LinearLayout previewNotificationIconlayout;
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private ImageView previewContainer;

    /**
     * Badge shape and text keys; a change to any of them, or to the colour keys below, rebuilds
     * the preview.
     */
    private static final String KEY_TEXT_IN_BADGE_NOTIFICATION = "pref_text_in_badge";
    private static final String KEY_BADGE_PLACE_NOTIFICATION = "pref_badge_place";
    private static final String KEY_BADGE_SIZE_NOTIFICATION = "pref_badge_size";
    private static final String KEY_DOT_RADIUS_NOTIFICATION = "pref_dot_radius";

    private static final String KEY_CHANGE_BACKGROUND_COLOR_NOTIFICATION = "pref_change_badge_color";
    private static final String KEY_CHOOSE_BACKGROUND_COLOR_NOTIFICATION = "pref_badge_color_picker";
    private static final String KEY_CHOOSE_TEXT_COLOR_NOTIFICATION = "pref_badge_text_color_picker";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_icons_preview, container, false);
        previewContainer = view.findViewById(R.id.preview_backgroud);
        previewNotificationIconlayout = view.findViewById(R.id.preview_notification_icon);
        setCurrentWallpaper();
        initViews();
        handleChanges();
        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        return view;
    }


    private void initViews() {
        // Clearing first lets initViews run again on each preference change without stacking
        // icons.
        previewNotificationIconlayout.removeAllViews();
        badgeInfo = new BadgeInfo(null);
        // A fixed count of 3 gives the badge a number to show.
        badgeInfo.setNotificationCount(3);
        BubbleTextViewForPreview icon = new BubbleTextViewForPreview(getContext());
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 with wrap width lets the single icon take the row's spare width, and CENTER
        // gravity centres its content.
        layoutparams.weight = 1;
        icon.setLayoutParams(layoutparams);
        icon.setId(1);
        icon.setGravity(Gravity.CENTER);
        // With no apps, the method returns after the layout was already cleared, so the preview is
        // left empty.
        if (AllAppsList.data.size() <= 0) {
            return;
        }
        AppInfo appInfo = AllAppsList.data.get(0);
        icon.applyFromApplicationInfo(appInfo);
        // The renderer is built after the app info is applied, so it uses the icon size that the
        // applied info produced.
        badgeRender = new BadgeRendererForPreview(getContext(), icon.getIconSize());
        icon.applyNullBadgeState(appInfo, false, badgeInfo, badgeRender);
        icon.resetSettings();
        // Forces a redraw so the new badge state appears.
        icon.invalidate();
        previewNotificationIconlayout.addView(icon);
    }

    private void setCurrentWallpaper() {
        try {
            android.app.WallpaperManager myWallpaperManager = android.app.WallpaperManager.getInstance(getContext());
            Drawable drawable = myWallpaperManager.getDrawable();
            previewContainer.setImageDrawable(drawable);
        } catch (Exception ex) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Seven keys covering badge shape, size, place, text and colours; any other key is
                // ignored.
                switch (key) {
                    case KEY_DOT_RADIUS_NOTIFICATION:
                    case KEY_BADGE_PLACE_NOTIFICATION:
                    case KEY_BADGE_SIZE_NOTIFICATION:
                    case KEY_TEXT_IN_BADGE_NOTIFICATION:
                    case KEY_CHANGE_BACKGROUND_COLOR_NOTIFICATION:
                    case KEY_CHOOSE_BACKGROUND_COLOR_NOTIFICATION:
                    case KEY_CHOOSE_TEXT_COLOR_NOTIFICATION:
                        // Rebuilds the icon from scratch instead of updating it in place.
                        initViews();
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the exact listener built in onCreateView.
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
