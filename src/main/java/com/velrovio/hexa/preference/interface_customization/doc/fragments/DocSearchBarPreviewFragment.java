/*
 * Shows a preview of the dock search bar over the device wallpaper. onCreateView sets the
 * background, builds the listener, draws the bar once and registers the listener on the launcher
 * preferences. Any of the listed search-bar keys then makes updateSearchBar replace the bar with a
 * newly inflated one, scaled down and with its views disabled. The listener is unregistered in
 * onDestroy.
 */
package com.velrovio.hexa.preference.interface_customization.doc.fragments;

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

import com.android.launcher3.Utilities;
import com.google.android.apps.nexuslauncher.qsb.HotseatQsbWidget;
import com.velrovio.hexa.R;

public class DocSearchBarPreviewFragment extends Fragment {

    private static final String TAG = DocSearchBarPreviewFragment.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private View myView;
    private ImageView previewContainer;
    private LinearLayout previewItem;
    /**
     * Kept in a field so the same instance can be unregistered in onDestroy and stays strongly
     * referenced while SharedPreferences holds it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without a parent, so the container argument is not used.
        myView = layoutInflater.inflate(R.layout.fragment_doc_search_bar_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);
        previewItem = myView.findViewById(R.id.preview_item);

        setCurrentWallpaper();
        handleChanges();
        updateSearchBar();

        SharedPreferences prefs = Utilities.getPrefs(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return myView;
    }

    /**
     * If reading the wallpaper throws for any reason, the preview falls back to a bundled default
     * background scaled with FIT_CENTER.
     */
    private void setCurrentWallpaper() {
        try {
            WallpaperManager wpm = WallpaperManager.getInstance(getContext());
            Drawable wallpaperDrawable = wpm.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    /**
     * Each listed key, covering the dock toggle, logo, mic, assistant, colours, radius, text and
     * bottom padding, leads to a full rebuild; any other key is ignored.
     */
    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "pref_show_qsb_in_dock":
                    case "pref_force_color_logo":
                    case "pref_enable_mic":
                    case "pref_use_assistant":
                    case "pref_custom_qsb_color":
                    case "pref_qsb_color_picker":
                    case "pref_qsb_text_color":
                    case "pref_qsb_radius":
                    case "qsb_text":
                    case "pref_qsb_text_sans":
                    case "pref_extra_bottom_padding":
                    case "pref_extra_bottom_padding_size":
                        updateSearchBar();
                        break;
                }
            }
        };
    }

    /**
     * Rebuilds the bar by inflating a new HotseatQsbWidget instead of updating the old one;
     * removing the old views first keeps a single bar in the container.
     */
    private void updateSearchBar() {
        previewItem.removeAllViews();
        HotseatQsbWidget searchbar = (HotseatQsbWidget) layoutInflater.inflate(R.layout.search_container_hotseat, null, false);
        // Scaling only changes drawing around the view's pivot, not its layout size. For example,
        // a 400 px wide bar is drawn 280 px wide but still takes 400 px in the container.
        searchbar.setScaleX(0.7f);
        searchbar.setScaleY(0.7f);
        // Marks the whole bar disabled and non-clickable before it is added, so the preview does
        // not act on taps like a real search bar.
        disableEnableControls(false, searchbar);
        previewItem.addView(searchbar);
    }

    /**
     * Disables or Enables all the views in the layout (ViewGroup) parameter
     *
     * @param isEnabled : setEnabled
     * @param layout
     */
    private void disableEnableControls(boolean isEnabled, ViewGroup layout) {
        // Walks the tree depth first. The root only gets setEnabled, while each descendant gets
        // both setEnabled and setClickable, and any child that is a ViewGroup is handled the same
        // way.
        layout.setEnabled(isEnabled);
        for (int idx = 0; idx < layout.getChildCount(); idx++) {
            View child = layout.getChildAt(idx);
            child.setEnabled(isEnabled);
            child.setClickable(isEnabled);

            if (child instanceof ViewGroup) {
                disableEnableControls(isEnabled, (ViewGroup) child);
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
        SharedPreferences prefs = Utilities.getPrefs(getActivity());
        // Pairs with the registration in onCreateView so a destroyed fragment gets no more
        // preference callbacks.
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
