/*
 * Previews the drawer's icon grid using pref_drawer_num_rows by pref_drawer_num_columns, both
 * stored as strings with a default of 5. onCreateView sets the wallpaper, builds the grid, creates
 * the listener and registers it. Later changes to either key rebuild the grid from scratch. Icons
 * come from AllAppsList.data in order and wrap around when the list runs out. After each complete
 * build, the container height is recomputed from the home screen row count. onDestroy unregisters
 * the listener.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer.fragments;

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

public class AppDrawerGridPreviewFragment extends Fragment {

    private static final String TAG = AppDrawerGridPreviewFragment.class.getSimpleName();

    private ImageView previewContainer;
    private LinearLayout previewIconslayout;
    /**
     * Container whose height changePreviewFragmentSizeAccordingRows sets.
     */
    private RelativeLayout previewFragment;

    /**
     * Held in a field so SharedPreferences, which keeps listeners weakly, does not lose it, and so
     * onDestroy unregisters the same instance.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_drawer_grid_preview, null);

        previewIconslayout = view.findViewById(R.id.preview_icons);
        previewContainer = view.findViewById(R.id.preview_backgroud);
        previewFragment = view.findViewById(R.id.fragment_container);

        setCurrentWallpaper();

        generateItemsGrid();

        handleChanges();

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
            // On any wallpaper lookup failure, the default background is stretched to fill.
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only the grid dimensions trigger a rebuild.
                switch (key) {
                    case "pref_drawer_num_columns":
                    case "pref_drawer_num_rows":
                        generateItemsGrid();
                        break;
                }
            }
        };

    }

    private void generateItemsGrid() {
        // Values are parsed from strings, so a non-numeric value throws NumberFormatException
        // here.
        int num_rows = Integer.valueOf(Utilities.getPrefs(getActivity()).getString("pref_drawer_num_rows", "5"));

        int num_columns = Integer.valueOf(Utilities.getPrefs(getActivity()).getString("pref_drawer_num_columns", "5"));

        int i,
                j;

        previewIconslayout.setOrientation(LinearLayout.VERTICAL);
        // Clearing makes each rebuild replace the old grid instead of appending to it.
        previewIconslayout.removeAllViews();

        int iconNumber = 0;

        for (i = 0; i < num_rows; i++) {
            LinearLayout rowlayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams rowlayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every row has weight 1, and so does every icon inside a row, so rows share height
            // and icons share width equally.
            rowlayoutParams.weight = 1.0f;
            rowlayout.setLayoutParams(rowlayoutParams);
            rowlayout.setGravity(Gravity.CENTER_HORIZONTAL);

            for (j = 0; j < num_columns; j++) {
                BubbleTextViewForPreview tv = new BubbleTextViewForPreview(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                tv.setLayoutParams(layoutParams);
                // For example, row 2, column 1 gets id 2*3 + 2 = 8.
                tv.setId(i * 3 + (j + 1));
                tv.setGravity(Gravity.FILL);

                // With no apps, this returns before the row is added and before the resize, so the
                // grid stays empty and the height stays unchanged.
                if (AllAppsList.data.size() <= 0) {
                    return;
                }
                // Start again from the first app when all apps were used
                if (AllAppsList.data.size() == iconNumber) {
                    iconNumber = 0;
                }
                AppInfo info = AllAppsList.data.get(iconNumber);
                iconNumber++;
                tv.applyFromApplicationInfo(info);
                // Shrinks icons to 70% so a dense grid fits. For example, 100 px becomes 70.
                tv.setIconSize((int) (tv.getIconSize() * 0.7f));
                tv.setIcon(tv.getIcon());
                // Labels are cleared and hidden, so cells show icons only.
                tv.setText(""); // Remove app labels
                tv.setTextVisibility(false);
                rowlayout.addView(tv);
            }

            previewIconslayout.addView(rowlayout);
        }

        // Reached only after a full build.
        changePreviewFragmentSizeAccordingRows();

    }

    /**
     * Height is 144 dp in pixels, plus 22% of that per home screen row; the drawer row count plays
     * no part. At density 2: 144*2 + 0.5 truncates to 288, 288*0.22 truncates to 63, and 5 rows
     * give 288 + 315 = 603 px.
     */
    private void changePreviewFragmentSizeAccordingRows() {
        int homescreenRows = Utilities.getAmountOfHomeScreenRows(getActivity());
        // height is adjusted based of the amount of homescreen rows
        // first try the default height
        int fixed_height = (int) (144 * getActivity().getResources().getDisplayMetrics().density + 0.5f);

        // add any new rows given by prefs
        int variable_height = (int) (fixed_height * 0.22f) * homescreenRows;

        // show preview grid with the given height
        previewFragment.getLayoutParams().height = fixed_height + variable_height;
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
        // Ends the listener registration made in onCreateView.
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(
                onSharedPreferenceChangeListener);
    }

}
