/*
 * Shows a preview of the dock gradient over the device wallpaper, with a row of up to four app
 * icons. onCreateView sets the background, builds the listener, fills the icons and inflates the
 * gradient, then registers the listener on the launcher preferences. After that, a change to the
 * gradient enable or size key replaces the gradient view with a newly inflated one. The icon row
 * is built only once, and the listener is unregistered in onDestroy.
 */
package com.velrovio.hexa.preference.interface_customization.doc.fragments;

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
import com.android.launcher3.graphics.GradientView;
import com.velrovio.hexa.R;

public class DocGradientPreviewFragment extends Fragment {

    private static final String TAG = DocGradientPreviewFragment.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private View myView;
    private ImageView previewContainer;
    private LinearLayout previewIconslayout;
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
        myView = layoutInflater.inflate(R.layout.fragment_doc_gradient_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);
        previewIconslayout = myView.findViewById(R.id.preview_icons);
        previewItem = myView.findViewById(R.id.preview_item);

        setCurrentWallpaper();
        handleChanges();
        initViews();
        updateGradient();

        SharedPreferences prefs = Utilities.getPrefs(getActivity());
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return myView;
    }

    /**
     * Fills a fixed row of four slots from the first apps in AllAppsList.data, with labels
     * cleared. With two loaded apps, slots 0 and 1 are added and the loop returns at i = 2,
     * leaving a row of two.
     */
    private void initViews() {
        previewIconslayout.removeAllViews();

        int size = 4;
        for (int i = 0; i < size; i++) {
            BubbleTextViewForPreview small = new BubbleTextViewForPreview(getContext());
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
            // Clears the label that applyFromApplicationInfo set, so only the icon shows.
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
            WallpaperManager wpm = WallpaperManager.getInstance(getContext());
            Drawable wallpaperDrawable = wpm.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    /**
     * Only the two gradient keys lead to a redraw; any other key falls through the switch and is
     * ignored.
     */
    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "pref_disable_gradient":
                    case "pref_gradient_size":
                        updateGradient();
                        break;
                }
            }
        };
    }

    /**
     * Swaps in a newly inflated GradientView instead of changing the old one; removing the old
     * views first keeps exactly one gradient in the container. Visibility is forced to VISIBLE
     * whatever the layout file declares.
     */
    private void updateGradient() {
        previewItem.removeAllViews();
        GradientView bg = (GradientView) layoutInflater.inflate(R.layout.gradient_bg, null, false);
        bg.setVisibility(View.VISIBLE);
        previewItem.addView(bg);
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
