/*
 * Draws a still preview of the all-apps drawer: the wallpaper, up to eight app icons in two rows
 * of four, a divider and scrollbar, and a tinted background layer. onCreateView binds the views,
 * sets the wallpaper, creates the preference listener, fills the icons, applies update(), and only
 * then registers the listener. After that, changes to the listed keys rerun update(), which
 * rereads every setting it uses. The listener stays registered until onDestroy.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer.fragments;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class AppDrawerAllAppsPreviewFragment extends Fragment {

    private static final String TAG = AppDrawerAllAppsPreviewFragment.class.getSimpleName();

    private View myView;
    private ImageView previewContainer;
    /**
     * The first row holds apps 1 to 4; previewIconslayout2 holds apps 5 to 8.
     */
    private LinearLayout previewIconslayout;
    private LinearLayout previewIconslayout2;
    /**
     * Background layer whose color and alpha follow the drawer color and transparency prefs.
     */
    private View previewColor;
    private View previewScroll;
    private LinearLayout previewLine;
    private LinearLayout previewLineWithText;

    private LayoutInflater layoutInflater;

    /**
     * Kept in a field so onDestroy unregisters the same instance, and because SharedPreferences
     * holds listeners only weakly; a local-only listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        layoutInflater = inflater;
        myView = layoutInflater.inflate(R.layout.fragment_app_drawer_allapps_preview, null);

        previewContainer = myView.findViewById(R.id.preview_backgroud);
        previewIconslayout = myView.findViewById(R.id.preview_icons);
        previewColor = myView.findViewById(R.id.preview_color);
        previewScroll = myView.findViewById(R.id.preview_scroll);
        previewLine = myView.findViewById(R.id.preview_line);
        previewLineWithText = myView.findViewById(R.id.preview_line_with_text);
        previewIconslayout2 = myView.findViewById(R.id.preview_icons2);

        setCurrentWallpaper();

        // Must run before the registration below, since the listener field stays null until this
        // call.
        handleChanges();

        initViews();
        update();

        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(
                onSharedPreferenceChangeListener);

        return myView;
    }

    private void initViews() {

        // Cleared first so the rows hold only this pass's icons.
        previewIconslayout.removeAllViews();
        previewIconslayout2.removeAllViews();

        // Index j picks the app and the row. For example, with 6 apps the first row gets apps 0 to
        // 3, the second gets apps 4 and 5, and the loop returns at j = 6.
        for (int j = 0; j < 8; j++) {
            BubbleTextViewForPreview tv = new BubbleTextViewForPreview(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            tv.setLayoutParams(layoutParams);
            tv.setId(j + 1);
            tv.setGravity(Gravity.FILL);

            // Stop when there are no more apps to show
            if (AllAppsList.data.size() <= j) {
                return;
            }
            tv.applyFromApplicationInfo(AllAppsList.data.get(j));
            // Icons only; the drawer labels are left out of the preview.
            tv.setText(""); // Remove app labels
            if (j >= 4) {
                previewIconslayout2.addView(tv);
            } else {
                previewIconslayout.addView(tv);
            }
        }

    }

    /**
     * On any exception from the wallpaper lookup, the bundled default background is shown, fitted
     * to center.
     */
    private void setCurrentWallpaper() {
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
            Drawable wallpaperDrawable = wallpaperManager.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }

    private void handleChanges() {
        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only these keys change what update() draws; other keys are ignored.
                switch (key) {
                    case "custom_accent_color":
                    case "pref_show_predictions":
                    case "pref_text_divider":
                    case "pref_drawer_label_font":
                    case "pref_drawer_disable_scrollbar":
                    case "pref_drawer_background_color":
                    case "pref_drawer_transparent_background":
                    case "pref_drawer_alpha":
                        update();
                        break;
                }
            }
        };

    }

    /**
     * Recomputes every preview element from current prefs. The divider appears only with
     * suggestions on: the text variant when pref_text_divider is true (the default), the plain
     * line otherwise.
     */
    private void update() {

        boolean suggestionEnabled = Utilities.getPrefs(getActivity()).getBoolean("pref_show_predictions", true);

        // Categories line
        previewLine.setVisibility(View.GONE);
        previewLineWithText.setVisibility(View.GONE);
        if (suggestionEnabled) {
            if (Utilities.getPrefs(getActivity()).getBoolean("pref_text_divider", true)) {
                previewLineWithText.setVisibility(View.VISIBLE);
                TextView tv = previewLineWithText.findViewById(R.id.text);
                // If the font pref is unset, the check sees "sans-serif-condensed" and fails, so
                // the else branch asks for the "sans-serif" family.
                if (Utilities.getPrefs(getActivity()).getString("pref_drawer_label_font", "sans-serif-condensed")
                        .equals("google-sans")) {
                    // The value "google-sans" is a bundled asset, not a system family, so it is
                    // loaded from the asset file.
                    Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/GoogleSans-Regular.ttf");
                    tv.setTypeface(typeFace);
                }
                else {
                    tv.setTypeface(
                            Typeface.create(
                                    Utilities.getPrefs(getActivity()).getString("pref_drawer_label_font", "sans-serif"),
                                    Typeface.NORMAL));
                }
                tv.setTextColor(Utilities.getCustomAccentColor(getActivity()));
            }
            else {
                previewLine.setVisibility(View.VISIBLE);
            }
        }

        // The first row stands in for suggestions. INVISIBLE rather than GONE keeps its space, so
        // the layout does not shift.
        previewIconslayout.setVisibility(suggestionEnabled ? View.VISIBLE : View.INVISIBLE);

        // The pref is stored as "disable", so it is inverted. An unset value means the scrollbar
        // is shown.
        boolean scrollbarEnabled = !Utilities.getPrefs(getActivity()).getBoolean("pref_drawer_disable_scrollbar", false);

        previewScroll.setVisibility(scrollbarEnabled ? View.VISIBLE : View.INVISIBLE);

        // preview scroll color
        int selectedColor = Utilities.getCustomAccentColor(getActivity());
        previewScroll.setBackgroundColor(selectedColor);

        // allapps background
        int allappsBackground = Utilities.getDrawerBackgroundColor(getActivity());
        previewColor.setBackgroundColor(allappsBackground);

        // transparency
        boolean drawerUseTransparency = Utilities.getPrefs(getActivity()).getBoolean("pref_drawer_transparent_background", true);
        // The alpha pref applies only while transparency is on. Otherwise the layer is fully
        // opaque, and an unset alpha is also 1.
        if (drawerUseTransparency) {
            float drawerAlpha = Utilities.getPrefs(getActivity()).getFloat("pref_drawer_alpha", 1f);
            previewColor.setAlpha(drawerAlpha);
        }
        else {
            previewColor.setAlpha(1f);
        }

    }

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
        // Pairs with the registration in onCreateView; the listener fires until this point.
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(
                onSharedPreferenceChangeListener);
    }

}
