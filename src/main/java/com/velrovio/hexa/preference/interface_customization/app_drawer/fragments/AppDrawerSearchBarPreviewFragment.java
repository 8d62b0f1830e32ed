/*
 * Previews the drawer search bar by inflating the launcher's all_apps layout under the launcher
 * theme into a host view, with every control disabled so the preview cannot be used. onCreateView
 * sets the wallpaper, creates the listener, builds the preview once and then registers the
 * listener. Changes to the listed search bar and button keys throw the inflated copy away and
 * inflate a new one. onDestroy unregisters the listener.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer.fragments;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class AppDrawerSearchBarPreviewFragment extends Fragment {

    private static final String TAG = AppDrawerSearchBarPreviewFragment.class.getSimpleName();

    private ImageView previewContainer;
    private LinearLayout previewIconslayout;
    /**
     * Host that receives each freshly inflated all_apps copy.
     */
    private LinearLayout previewSearchBar;

    /**
     * Stored so onDestroy can unregister this exact instance, and so the weakly held listener
     * stays alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_drawer_search_bar_preview, null);

        previewContainer = view.findViewById(R.id.preview_backgroud);
        previewSearchBar = view.findViewById(R.id.preview_item);

        setCurrentWallpaper();

        handleChanges();

        // Runs before registration, and the listener field is set just above, so registration gets
        // a non-null listener.
        updateSearchBar();

        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(
                onSharedPreferenceChangeListener);

        return view;
    }

    private void setCurrentWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Any of these keys rebuilds the whole preview, not just the changed part.
                switch (key) {
                    case "pref_search_bar_style_in_drawer":
                    case "pref_show_qsb_in_drawer":
                    case "pref_drawer_buttons":
                    case "pref_drawer_button_mic":
                    case "pref_drawer_button_use_assistant":
                    case "pref_drawer_button_visibility":
                    case "pref_drawer_button_market":
                    case "pref_drawer_button_settings":
                    case "pref_qsb_in_drawer_color":
                    case "pref_qsb_drawer_text_color":
                    case "pref_drawer_alpha":
                        updateSearchBar();
                        break;
                }
            }
        };

    }

    private void updateSearchBar() {

        // Removing the old copy first keeps only one inflated layout in the host.
        previewSearchBar.removeAllViews();

        ContextThemeWrapper contextThemeWrapper;
        // The inflated layout resolves its theme attributes against LauncherTheme instead of the
        // settings activity's theme.
        contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.LauncherTheme);

        LayoutInflater li;
        View view;
        li = LayoutInflater.from(getActivity()).cloneInContext(contextThemeWrapper);
        // A null root with attachToRoot false returns the layout unattached, so it can be disabled
        // before it is added.
        view = li.inflate(R.layout.all_apps, null, false);
        // The whole tree is disabled before it is shown, so taps in the preview reach no control.
        disableEnableControls(false, (ViewGroup) view);
        previewSearchBar.addView(view);
        // The recursion never marks its top group unclickable, so the host is handled here too.
        previewSearchBar.setEnabled(false);
        previewSearchBar.setClickable(false);

    }

    /**
     * Walks the tree depth first, setting enabled and clickable on every descendant. The group
     * passed in only gets setEnabled.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        vg.setEnabled(enable);
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            child.setClickable(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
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
        // Pairs with the registration in onCreateView.
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(
                onSharedPreferenceChangeListener);
    }

}
