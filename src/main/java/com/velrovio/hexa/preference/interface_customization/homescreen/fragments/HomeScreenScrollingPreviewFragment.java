/*
 * Shows a static scrolling preview laid over the current wallpaper. Unlike the other preview
 * fragments, it watches no preferences, so its content stays fixed once onCreateView has run.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen.fragments;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrovio.hexa.R;

public class HomeScreenScrollingPreviewFragment extends Fragment {

    private static final String TAG = HomeScreenScrollingPreviewFragment.class.getSimpleName();

    private ImageView previewContainer;
    private View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.fragment_homescreen_scrolling_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);

        // The wallpaper is read once here and is not refreshed if it changes while the screen is
        // open.
        setCurrentWallpaper();

        return myView;
    }


    private void setCurrentWallpaper() {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(getContext()).getDrawable();
            previewContainer.setImageDrawable(wallpaper);
        } catch (Exception e) {
            // Any failure reading the wallpaper switches to the bundled default background,
            // stretched to fill the preview.
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

}
