/*
 * Previews app drawer icons under the current drawer preferences, drawn over the device wallpaper.
 * onCreateView binds the first apps of AllAppsList.data to the preset icon views in the layout,
 * then builds a preference listener and registers it. The listener redraws the bound icons
 * whenever one of five drawer label, font or size keys changes. onDestroy unregisters that same
 * listener instance.
 */
package com.velrovio.hexa.preference.icons.fragments;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

import java.util.ArrayList;

public class IconsAppDrawerPreview extends Fragment {

    private static final String TAG = IconsAppDrawerPreview.class.getSimpleName();
    /**
     * The icons of this fragment's own view, so they go with it.
     */
    private ArrayList<BubbleTextViewForPreview> previewBubbleTextListAppDrawerIcons = new ArrayList<>();
    private LinearLayout previewAppDrawerIconslayout;
    /**
     * Created by handleChanges. The same instance must be passed to register and unregister.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private ImageView previewContainer;

    /**
     * The five drawer keys whose change triggers a redraw of the preview.
     */
    private static final String KEY_ICON_TEXT_SIZE_DRAWER = "pref_text_size_drawer";
    private static final String KEY_ICON_SIZE_DRAWER = "pref_icon_size_drawer";
    private static final String KEY_SHOW_LABELS_DRAWER = "pref_drawer_show_labels";
    private static final String KEY_TWO_LINES_DRAWER = "pref_drawer_label_two_lines";
    private static final String KEY_LABEL_FONT_DRAWER = "pref_drawer_label_font";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appdrawer_icons_preview, container, false);
        previewContainer = view.findViewById(R.id.preview_backgroud);
        previewAppDrawerIconslayout = view.findViewById(R.id.preview_app_drawer_icons);
        setCurrentWallpaper();
        initViews();
        // handleChanges must run before registering, since it is what assigns the listener field;
        // reversed, a null listener would be registered.
        handleChanges();
        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        return view;
    }

    /**
     * Child i shows app i of AllAppsList.data, so a row of four children shows the first four
     * apps. Children past the last app stay blank. Every child must be a
     * BubbleTextViewForPreview or the cast throws.
     */
    private void initViews() {
        for(int i = 0 ; i < previewAppDrawerIconslayout.getChildCount(); i++) {
            BubbleTextViewForPreview icon = (BubbleTextViewForPreview) previewAppDrawerIconslayout.getChildAt(i);
            // Example: with two apps and four children, children 0 and 1 are bound, then the loop
            // returns at i = 2, leaving two icons in the list.
            if (AllAppsList.data.size() <= i) {
                return;
            }
            AppInfo appInfo = AllAppsList.data.get(i);
            icon.applyFromApplicationInfo(appInfo);
            // Only bound icons are kept, so updateItems touches nothing left blank.
            previewBubbleTextListAppDrawerIcons.add(icon);
        }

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
                // Keys outside the five are ignored.
                switch (key) {
                    case KEY_ICON_SIZE_DRAWER:
                    case KEY_SHOW_LABELS_DRAWER:
                    case KEY_LABEL_FONT_DRAWER:
                    case KEY_ICON_TEXT_SIZE_DRAWER:
                    case KEY_TWO_LINES_DRAWER:
                        updateItems();
                }
            }
        };
    }

    private void updateItems() {
        for (BubbleTextViewForPreview bubbleTextViewForPreview : previewBubbleTextListAppDrawerIcons) {
            // Only icons whose tag holds an AppInfo are redrawn. Their own tagged AppInfo is fed
            // back in after the icon type is reset with 1.
            if (bubbleTextViewForPreview.getTag() instanceof AppInfo) {
                bubbleTextViewForPreview.resetSettingsIconType(1);
                bubbleTextViewForPreview.applyFromApplicationInfo((AppInfo) bubbleTextViewForPreview.getTag());
            }
        }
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
