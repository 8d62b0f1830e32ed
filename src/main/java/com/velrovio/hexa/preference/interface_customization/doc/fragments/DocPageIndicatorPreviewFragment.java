/*
 * Shows a preview of the dock page indicator over the device wallpaper. The indicator is drawn
 * either as a line or as a dot, tinted in the dock colour and dimmed when the indicator is turned
 * off. onCreateView sets the background, builds the listener, draws the indicator once and
 * registers the listener. Changes to the colour, style or visibility keys then call
 * updateIndicator, which rereads all three settings, until onDestroy unregisters the listener.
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

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class DocPageIndicatorPreviewFragment extends Fragment {

    private static final String TAG = DocPageIndicatorPreviewFragment.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private View myView;
    private ImageView previewContainer;
    private View indicatorLine;
    private ImageView indicatorDot;
    /**
     * Kept in a field so the same instance can be unregistered in onDestroy and stays strongly
     * referenced while SharedPreferences holds it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        // Inflated without a parent, so the container argument is not used.
        myView = layoutInflater.inflate(R.layout.fragment_doc_page_indicator_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);
        indicatorLine = myView.findViewById(R.id.preview_item_line);
        indicatorDot = myView.findViewById(R.id.preview_item_dot);

        setCurrentWallpaper();
        handleChanges();
        updateIndicator();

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
            WallpaperManager wpm = WallpaperManager.getInstance(getActivity());
            Drawable wallpaperDrawable = wpm.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    /**
     * Only the three indicator keys lead to a redraw; any other key falls through the switch and
     * is ignored.
     */
    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                switch (key) {
                    case "caret_and_line_color":
                    case "pref_hotseat_indicator_style":
                    case "pref_hotseat_show_page_indicator":
                        updateIndicator();
                        break;
                }
            }
        };
    }

    private void updateIndicator() {
        // The style is stored as a string and parsed here, with "1" as the default; a non-numeric
        // value would throw NumberFormatException. The comparison with the int literal 1 unboxes,
        // so it compares values, not references.
        Integer indicatorStyle = Integer.valueOf(Utilities.getPrefs(getActivity()).getString("pref_hotseat_indicator_style", "1"));
        // Style 1 is the line indicator
        if (indicatorStyle == 1) {
            // GONE rather than INVISIBLE, so only the chosen indicator takes up space. For
            // example, style "2" shows the dot and removes the line.
            indicatorDot.setVisibility(View.GONE);
            indicatorLine.setVisibility(View.VISIBLE);
        } else {
            indicatorDot.setVisibility(View.VISIBLE);
            indicatorLine.setVisibility(View.GONE);
        }

        // The same colour tints the dot image and fills the line background, so both styles match.
        int arrowAndLineColor = Utilities.getDockArrowAndLineColor(getActivity());
        indicatorDot.setColorFilter(arrowAndLineColor);
        indicatorLine.setBackgroundColor(arrowAndLineColor);

        // Starts dimmed at 0.2 and goes to full opacity only when the show-indicator key is true
        // or missing, which defaults to true.
        float alpha = 0.2f;
        if (Utilities.getPrefs(getActivity()).getBoolean("pref_hotseat_show_page_indicator", true)) {
            alpha = 1f;
        }

        indicatorLine.setAlpha(alpha);
        indicatorDot.setAlpha(alpha);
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
