/*
 * Previews how the widget padding and resizing settings look, drawing a sample widget over the
 * wallpaper. onCreateView applies the wallpaper, the current padding and the resize state. It then
 * registers a listener that reapplies the padding when the padding or full-width key changes, and
 * the resize state when its own key changes; onDestroy unregisters it. Both update methods read
 * the preferences fresh on each call rather than caching them.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen.fragments;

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

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class HomeScreenWidgetsPreviewFragment extends Fragment {

    private static final String TAG = HomeScreenWidgetsPreviewFragment.class.getSimpleName();
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    private ImageView previewWidget;
    private ImageView previewContainer;
    /**
     * The root view is kept so updateResizingState can find the frame edge views on later calls.
     */
    private View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.fragment_homescreen_widgets_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);
        previewWidget = myView.findViewById(R.id.preview_widget);

        setCurrentWallpaper();
        updateWidgetPadding();
        updateResizingState();
        handleChanges();

        // Registered only after handleChanges has assigned the listener.
        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return myView;
    }


    private void setCurrentWallpaper() {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(getContext()).getDrawable();
            previewContainer.setImageDrawable(wallpaper);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            // Any failure reading the wallpaper falls back to the bundled background, stretched to
            // fill the frame.
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }



    private void handleChanges() {

        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                switch (key){
                    case "pref_widget_padding":
                    case "pref_full_width_widgets":
                        updateWidgetPadding();
                        break;
                    case "pref_resize_any_widget":
                        updateResizingState();
                        break;
                }
            }
        };

    }

    /**
     * Full-width widgets force zero padding whatever mode is stored; otherwise the mode picks
     * which sides get the default padding. The stored mode is a string parsed as an integer and
     * defaults to "1", meaning all sides. A value outside 1 to 4 leaves the padding as it was, and
     * text that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private void updateWidgetPadding() {
        if(!Utilities.fullWidthWidgets(getContext())) {
            final Integer paddingMode = Integer.valueOf(Utilities.getPrefs(getContext()).getString("pref_widget_padding", "1"));
            int standard_padding = getContext().getResources().getDimensionPixelSize(R.dimen.default_widget_padding);

            if (paddingMode == 1) { // All Around
                previewWidget.setPadding(standard_padding, standard_padding, standard_padding, standard_padding);
            }
            if (paddingMode == 2) { // Start & End
                previewWidget.setPadding(standard_padding, 0, standard_padding, 0);
            }
            if (paddingMode == 3) { // Top & Bottom
                previewWidget.setPadding(0, standard_padding, 0, standard_padding);
            }
            if (paddingMode == 4) { // No Padding
                previewWidget.setPadding(0, 0, 0, 0);
            }
        } else {
            previewWidget.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Shows resizing as allowed by drawing the four frame edges opaque, and as not allowed by
     * dimming them to 20 percent; the preference defaults to allowing it.
     */
    private void updateResizingState() {

        float frameAlpha = 1.0f;
        if(!Utilities.getPrefs(getContext()).getBoolean("pref_resize_any_widget", true)) {
            frameAlpha = 0.2f;
        }

        // All four ids must exist in the inflated layout, since a null result from findViewById
        // would throw here.
        myView.findViewById(R.id.frame_preview_widget_left).setAlpha(frameAlpha);
        myView.findViewById(R.id.frame_preview_widget_top).setAlpha(frameAlpha);
        myView.findViewById(R.id.frame_preview_widget_right).setAlpha(frameAlpha);
        myView.findViewById(R.id.frame_preview_widget_bottom).setAlpha(frameAlpha);
    }




    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
