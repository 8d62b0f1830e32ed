/*
 * Previews icons inside folders under the current folder preferences, drawn over the device
 * wallpaper. onCreateView binds the first apps of AllAppsList.data to the preset icon views in the
 * layout, then builds a preference listener and registers it. The listener redraws the bound icons
 * whenever one of five folder label, font or size keys changes. onDestroy unregisters that same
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

public class IconsInFoldersPreview extends Fragment {

    private static final String TAG = IconsInFoldersPreview.class.getSimpleName();
    /**
     * The icons of this fragment's own view, so they go with it.
     */
    private ArrayList<BubbleTextViewForPreview> previewBubbleTextListFoldersIcons = new ArrayList<>();
    private LinearLayout previewFoldersIconslayout;
    /**
     * Created by handleChanges. The same instance must be passed to register and unregister.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;
    private ImageView previewContainer;

    /**
     * The five folder keys whose change triggers a redraw of the preview.
     */
    private static final String KEY_ICON_SIZE_FOLDER = "pref_icon_size_folder";
    private static final String KEY_ICON_TEXT_SIZE_FOLDER = "pref_text_size_folder";
    private static final String KEY_FOLDER_SHOW_LABELS_FOLDER = "pref_folder_show_labels";
    private static final String KEY_TWO_LINES_FOLDER = "pref_folder_label_two_lines";
    private static final String KEY_LABEL_FONT_FOLDER = "pref_folder_label_font";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_icons_preview, container, false);
        previewContainer = view.findViewById(R.id.preview_backgroud);
        previewFoldersIconslayout = view.findViewById(R.id.preview_folders_icons);
        setCurrentWallpaper();
        initViews();
        // handleChanges must run before registering, since it assigns the listener field;
        // reversed, a null listener would be registered.
        handleChanges();
        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        return view;
    }

    /**
     * Child i shows app i of AllAppsList.data. Children past the last app stay
     * blank. Every child must be a BubbleTextViewForPreview or the cast throws.
     */
    private void initViews() {
        for (int i = 0; i < previewFoldersIconslayout.getChildCount(); i++) {
            BubbleTextViewForPreview icon = (BubbleTextViewForPreview) previewFoldersIconslayout.getChildAt(i);
            // Example: with one app and four children, only child 0 is bound and the loop returns
            // at i = 1, leaving one icon in the list.
            if (AllAppsList.data.size() <= i) {
                return;
            }
            AppInfo appInfo = AllAppsList.data.get(i);
            icon.applyFromApplicationInfo(appInfo);
            // Only bound icons are kept, so updateItems touches nothing left blank.
            previewBubbleTextListFoldersIcons.add(icon);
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
                    case KEY_ICON_SIZE_FOLDER:
                    case KEY_FOLDER_SHOW_LABELS_FOLDER:
                    case KEY_LABEL_FONT_FOLDER:
                    case KEY_ICON_TEXT_SIZE_FOLDER:
                    case KEY_TWO_LINES_FOLDER:
                        updateItems();
                }
            }
        };
    }

    private void updateItems() {
        for (BubbleTextViewForPreview bubbleTextViewForPreview : previewBubbleTextListFoldersIcons) {
            // Only icons whose tag holds an AppInfo are redrawn. Their own tagged AppInfo is fed
            // back in after the icon type is reset with 2.
            if (bubbleTextViewForPreview.getTag() instanceof AppInfo) {
                bubbleTextViewForPreview.resetSettingsIconType(2);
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
