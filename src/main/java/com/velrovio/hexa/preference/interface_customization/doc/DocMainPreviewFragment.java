/*
 * Shows a live preview of the home-screen dock over the device wallpaper: a row of app icons taken
 * from the loaded app list and an arrow tinted in the dock colour. onCreateView finds the views,
 * sets the background and builds the listener. It then draws the preview once and registers the
 * listener on the launcher preferences. From then on, changes to the dock enable, icon count or
 * arrow keys redraw it through updateDoc until onDestroy unregisters the listener. handleChanges
 * has to run before registration because it is what fills the listener field.
 */
package com.velrovio.hexa.preference.interface_customization.doc;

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

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class DocMainPreviewFragment extends Fragment {

    private static final String TAG = DocMainPreviewFragment.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private View myView;
    private ImageView previewContainer;
    private LinearLayout previewIconslayout;
    private ImageView previewArrow;
    /**
     * Kept in a field so the same instance can be unregistered in onDestroy and stays strongly
     * referenced while SharedPreferences holds it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without a parent, so the container argument is not used and the root's layout_
        // attributes are not resolved against it.
        myView = layoutInflater.inflate(R.layout.fragment_doc_main_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);
        previewIconslayout = myView.findViewById(R.id.preview_icons);
        previewArrow = myView.findViewById(R.id.arrow);

        setCurrentWallpaper();
        handleChanges();
        // initViews runs here and again as the first step of updateDoc, so the row is built twice
        // on creation; the removeAllViews at the start of initViews stops the second pass from
        // adding duplicates.
        initViews();
        updateDoc();

        SharedPreferences prefs = Utilities.getPrefs(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return myView;
    }

    /**
     * Rebuilds the icon row from scratch: one slot per dock icon count from
     * Utilities.getDockIcons, filled in order from the first entries of AllAppsList.data. For
     * example, with 5 slots and 3 loaded apps, apps 0 to 2 are added and the loop returns at i =
     * 3.
     */
    private void initViews() {
        previewIconslayout.removeAllViews();

        int size = Utilities.getDockIcons(getActivity());
        for (int i = 0; i < size; i++) {
            BubbleTextViewForPreview small = new BubbleTextViewForPreview(getActivity());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.weight = 1.0f;

            small.setLayoutParams(param);
            small.setId(i + 1);
            small.setGravity(Gravity.FILL);

            // The row ends at the last loaded app; with none loaded it stays empty.
            if (AllAppsList.data.size() <= i) {
                return;
            }
            AppInfo info = AllAppsList.data.get(i);
            small.applyFromApplicationInfo(info);
            // Clears the label that applyFromApplicationInfo set, so only the icon shows, as in
            // the dock.
            small.setText("");

            previewIconslayout.addView(small);
        }
    }

    /**
     * If reading the wallpaper throws for any reason, the preview falls back to a bundled default
     * background scaled with FIT_CENTER.
     */
    private void setCurrentWallpaper() {
        try {
            WallpaperManager wpm = WallpaperManager.getInstance(getActivity());
            Drawable wallpaperDrawable = wpm.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    /**
     * Only the three dock keys lead to a redraw; any other key falls through the switch and is
     * ignored.
     */
    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "pref_disable_hotseat":
                    case "pref_hotseat_num_icons":
                    case "pref_hotseat_show_arrow":
                        updateDoc();
                        break;
                }
            }
        };
    }

    /**
     * Rebuilds the icons, then retints the arrow, shows or hides it and dims the whole dock when
     * it is disabled, reading the current values each time.
     */
    private void updateDoc() {
        initViews();

        previewArrow.clearColorFilter();
        int arrowAndLineColor = Utilities.getDockArrowAndLineColor(getActivity());
        previewArrow.setColorFilter(arrowAndLineColor);

        SharedPreferences prefs = Utilities.getPrefs(getActivity());
        boolean showArrow = prefs.getBoolean("pref_hotseat_show_arrow", true);
        if (showArrow) {
            previewArrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the icon row does not move
            // when the arrow is toggled.
            previewArrow.setVisibility(View.INVISIBLE);
        }

        // A disabled dock is drawn at 20% opacity rather than removed, so the preview still shows
        // its layout.
        boolean disableHotseat = Utilities.disableHotseat(getActivity());
        if (!disableHotseat) {
            previewIconslayout.setAlpha(1f);
            previewArrow.setAlpha(1f);
        } else {
            previewIconslayout.setAlpha(0.2f);
            previewArrow.setAlpha(0.2f);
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
