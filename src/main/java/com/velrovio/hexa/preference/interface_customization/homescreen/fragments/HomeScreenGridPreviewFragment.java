/*
 * Previews the home screen icon grid over the wallpaper, filling it with real app icons at the
 * configured number of rows and columns. generateItemsGrid builds one horizontal row layout per
 * grid row, each holding one icon view per column, cycling through the loaded app list. It then
 * resizes the surrounding container to fit the row count. A preference listener created in
 * handleChanges reruns the whole build when the row or column count changes, and onDestroy
 * unregisters it.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen.fragments;

import android.app.Fragment;
import android.app.WallpaperManager;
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
import android.widget.RelativeLayout;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class HomeScreenGridPreviewFragment extends Fragment {

    private static final String TAG = HomeScreenGridPreviewFragment.class.getSimpleName();
    /**
     * Held in a field so onDestroy can unregister the same instance, and so it stays reachable
     * while registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    private ImageView previewContainer;
    private RelativeLayout previewFragment;
    private LinearLayout  previewIconslayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homescreen_grid_preview, null);

        previewIconslayout = view.findViewById(R.id.preview_icons);
        previewContainer = view.findViewById(R.id.preview_backgroud);

        previewFragment = view.findViewById(R.id.fragment_container);

        setCurrentWallpaper();
        generateItemsGrid();
        handleChanges();

        // Registered only after handleChanges has assigned the listener, so the instance passed
        // here is not null.
        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return view;
    }


    private void setCurrentWallpaper() {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(getActivity()).getDrawable();
            previewContainer.setImageDrawable(wallpaper);
        } catch (Exception e) {
            // Any failure reading the wallpaper falls back to the bundled background, stretched to
            // fill the frame.
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }


    private void handleChanges() {

        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                switch (key){
                    case "pref_home_num_rows":
                    case "pref_home_num_columns":
                        generateItemsGrid();
                        break;
                }
            }
        };

    }


    /**
     * Rebuilds the grid from scratch on each call. For example, 5 rows by 4 columns produces 5 row
     * layouts of 4 icons each, taking apps 0 to 19 and wrapping back to app 0 if fewer apps are
     * loaded.
     */
    private void generateItemsGrid() {

        int gridRows =  Utilities.getAmountOfHomeScreenRows(getActivity());
        int gridColumns = Utilities.getAmountOfHomeScreenCols(getActivity());

        int appIndex = 0;

        previewIconslayout.setOrientation(LinearLayout.VERTICAL);
        // Old rows are removed so that a change in size does not append to the previous grid.
        previewIconslayout.removeAllViews();

        //create amount of row from the grid
        for (int r = 0; r < (gridRows); r++) {

            LinearLayout rowLinearLayout  = new LinearLayout(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every row and every icon shares the spare space evenly: rows split the
            // container's height, and icons split each row's width.
            params.weight = 1.0f;
            rowLinearLayout.setLayoutParams(params);
            rowLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            //create amount of columns from the grid
            for (int c = 0; c < (gridColumns); c++) {

                BubbleTextViewForPreview bubbleTextView = new BubbleTextViewForPreview(getActivity());
                LinearLayout.LayoutParams childparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                childparams.weight = 1.0f;
                bubbleTextView.setLayoutParams(childparams);

                int id = (c + 1) + (r * 3);
                bubbleTextView.setId(id);
                bubbleTextView.setGravity(Gravity.FILL);

                // With no apps loaded, the method returns here, leaving the grid empty and
                // skipping the container resize below.
                if(AllAppsList.data.size() <= 0){
                    return;
                }
                // When the index reaches the list size it wraps to zero, so a grid larger than the
                // app list repeats icons; with 3 apps and 5 cells, the cells get apps 0, 1, 2, 0,
                // 1.
                if(AllAppsList.data.size() == appIndex){
                    appIndex = 0;
                }

                //apply AppInfo, cycling through the available apps
                AppInfo item = AllAppsList.data.get(appIndex++);
                bubbleTextView.applyFromApplicationInfo(item);

                // Icons are shrunk to 70 percent of their size and their labels hidden, so a dense
                // grid still fits inside the preview.
                bubbleTextView.setIconSize((int)(bubbleTextView.getIconSize() * 0.7f));

                Drawable icon = bubbleTextView.getIcon();
                bubbleTextView.setIcon(icon);

                bubbleTextView.setText("");
                bubbleTextView.setTextVisibility(false);

                rowLinearLayout.addView(bubbleTextView);
            }
            previewIconslayout.addView(rowLinearLayout);
        }

        changePreviewFragmentSizeAccordingRows();

    }

    /**
     * Sets the container height to a base of 144 dp plus 22 percent of that base per row. At
     * density 2.0, the base is (int)(288 + 0.5) = 288 px, each row adds (int)(288 * 0.22) = 63 px,
     * and 5 rows give 288 + 315 = 603 px.
     */
    private void changePreviewFragmentSizeAccordingRows() {

        int gridRows =  Utilities.getAmountOfHomeScreenRows(getActivity());

        final float scale = getActivity().getResources().getDisplayMetrics().density;
        int iconHeight = (int) (144 * scale + 0.5f);

        int decreaseValueStandard = (int) (iconHeight *  0.22f);

        int height = iconHeight + (gridRows * decreaseValueStandard);

        ViewGroup.LayoutParams prlParams = previewFragment.getLayoutParams();
        prlParams.height = height;

        // The height is changed on the existing params object, so requestLayout is needed for it
        // to take effect.
        previewFragment.requestLayout();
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
