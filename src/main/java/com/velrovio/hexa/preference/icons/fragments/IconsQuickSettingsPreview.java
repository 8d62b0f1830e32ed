/*
 * Shows a live preview of quick-settings icons over the current wallpaper and keeps the combined
 * icon and label settings in sync with their per-area copies. onCreateView inflates the layout and
 * sets the wallpaper background. It then fills the preview row with apps from AllAppsList.data,
 * builds the preference listener, and only then registers it, since registering before
 * handleChanges runs would pass a null listener. When one of the combined "_all" preferences
 * changes, apply copies its value into the matching home, drawer and folder keys, and updateItems
 * redraws each filled icon. onDestroy unregisters that same listener object.
 */
package com.velrovio.hexa.preference.icons.fragments;

import android.app.Fragment;
import android.app.WallpaperManager;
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

public class IconsQuickSettingsPreview extends Fragment {

    private static final String TAG = IconsQuickSettingsPreview.class.getSimpleName();

    /**
     * Every child of this row is cast to BubbleTextViewForPreview in initViews, so any other child
     * type placed there throws a ClassCastException.
     */
    private LinearLayout previewQuickIconslayout;
    private ImageView previewContainer;
    /**
     * The icons of this fragment's own view, so they go with it. updateItems walks every view
     * added here.
     */
    private ArrayList<BubbleTextViewForPreview> previewBubbleTextListQuickIcons = new ArrayList<>();
    /**
     * Created in handleChanges and kept in a field so onDestroy can unregister the very instance
     * that onCreateView registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_quick_icons_preview, container, false);

        previewContainer = view.findViewById(R.id.preview_backgroud);
        previewQuickIconslayout  = view.findViewById(R.id.preview_quick_icons);

        // All three calls read the view fields assigned just above, so the lookups must come
        // first.
        setCurrentWallpaper();
        initViews();
        handleChanges();

        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        return view;
    }

    //private methods
    private void initViews(){
        // Binds child i of the row to app i of AllAppsList.data and records it for later redraws.
        // Example: with five children and three apps, children 0 to 2 are filled and tracked, and
        // the loop breaks at i = 3. Children 3 and 4 keep their layout defaults and are never
        // redrawn. The cast happens before the size check, so every child is cast even when no app
        // is left for it.
        for (int i = 0; i < previewQuickIconslayout.getChildCount(); i++) {

            BubbleTextViewForPreview btv = (BubbleTextViewForPreview) previewQuickIconslayout.getChildAt(i);

            // Stop once there are no more apps to show
            if(AllAppsList.data.size() <= i){
                break;
            }

            btv.applyFromApplicationInfo(AllAppsList.data.get(i));
            previewBubbleTextListQuickIcons.add(btv);
        }
    }

    /**
     * Any exception while reading the wallpaper, not only a missing one, switches the background
     * to the bundled default image stretched with FIT_XY. A wallpaper that loads keeps the view's
     * own scale type.
     */
    private void setCurrentWallpaper(){
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        }catch (Exception e){
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only the seven combined keys react. Every other key, including the per-area keys
                // that apply writes, falls through the switch, so those writes cannot re-enter
                // apply. For the two color keys apply copies nothing; they only trigger the
                // redraw.
                switch (key) {
                    case "pref_icon_size_home_all":
                    case "pref_desktop_show_labels_all":
                    case "pref_workspace_label_font_all":
                    case "pref_text_size_home_all":
                    case "pref_home_label_two_lines_all":
                    case "pref_change_workspace_label_color_all":
                    case "pref_workspace_label_color_picker_all":
                        // apply runs first so the per-area values are stored before the icons
                        // re-read their settings in updateItems.
                        apply();
                        updateItems();
                        break;
                }
            }
        };
    }

    private void updateItems() {
        // Each tracked icon whose tag is an AppInfo is reset and rebound to that same app so it
        // picks up the new settings. Icons without an AppInfo tag are left unchanged.
        for (BubbleTextViewForPreview btv : previewBubbleTextListQuickIcons) {
            if (btv.getTag() instanceof AppInfo) {
                btv.resetSettings();
                btv.applyFromApplicationInfo((AppInfo) btv.getTag());
            }
        }
    }

    /**
     * Fans each combined value out to its three per-area keys: home (workspace for the font),
     * drawer and folder. Each read falls back to a default when the combined key was never stored.
     * For example, an unset icon size gives 1f, which is written to all three size keys, and an
     * unset font gives "sans-serif".
     */
    private void apply() {
        float iconSize = Utilities.getPrefs(getContext()).getFloat("pref_icon_size_home_all", 1f);
        Utilities.setFloatValue(getContext(), "pref_icon_size_home", iconSize);
        Utilities.setFloatValue(getContext(), "pref_icon_size_drawer", iconSize);
        Utilities.setFloatValue(getContext(), "pref_icon_size_folder", iconSize);

        boolean showLabels = Utilities.getPrefs(getContext()).getBoolean("pref_desktop_show_labels_all", true);
        Utilities.setBooleanValue(getContext(), "pref_desktop_show_labels", showLabels);
        Utilities.setBooleanValue(getContext(), "pref_drawer_show_labels", showLabels);
        Utilities.setBooleanValue(getContext(), "pref_folder_show_labels", showLabels);

        String font = Utilities.getPrefs(getContext()).getString("pref_workspace_label_font_all", "sans-serif");
        Utilities.setStringValue(getContext(), "pref_workspace_label_font", font);
        Utilities.setStringValue(getContext(), "pref_drawer_label_font", font);
        Utilities.setStringValue(getContext(), "pref_folder_label_font", font);

        float textSize = Utilities.getPrefs(getContext()).getFloat("pref_text_size_home_all", 1f);
        Utilities.setFloatValue(getContext(), "pref_text_size_home", textSize);
        Utilities.setFloatValue(getContext(), "pref_text_size_drawer", textSize);
        Utilities.setFloatValue(getContext(), "pref_text_size_folder", textSize);

        boolean textLines = Utilities.getPrefs(getContext()).getBoolean("pref_home_label_two_lines_all", false);
        Utilities.setBooleanValue(getContext(), "pref_home_label_two_lines", textLines);
        Utilities.setBooleanValue(getContext(), "pref_folder_label_two_lines", textLines);
        Utilities.setBooleanValue(getContext(), "pref_drawer_label_two_lines", textLines);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the prefs obtained through getActivity and the same listener object as the
        // registration in onCreateView.
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }


}
