/*
 * Shows a live preview of the home screen's at-a-glance widget over the current wallpaper, inside
 * a preference screen. onCreateView loads the wallpaper and builds the widget preview once. It
 * then creates and registers a preference listener that rebuilds the preview whenever one of the
 * watched keys changes, and onDestroy unregisters that same listener instance. The widget is
 * inflated from the layout of the selected style and made non-interactive, so it only illustrates
 * the setting.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen.fragments;

import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.Context;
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
import com.android.launcher3.util.SmartSpaceStyle;
import com.velrovio.hexa.R;

public class HomeScreenAtAGlancePreviewFragment extends Fragment {

    private static final String TAG = HomeScreenAtAGlancePreviewFragment.class.getSimpleName();
    /**
     * Kept in a field so onDestroy can unregister the exact same object, and so it stays
     * reachable, since SharedPreferences holds registered listeners only weakly. It is null until
     * handleChanges runs.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    private ImageView previewContainer;
    private LinearLayout widgetPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homescreen_at_a_glance_preview, container, false);

        previewContainer = view.findViewById(R.id.preview_backgroud);
        widgetPreview = view.findViewById(R.id.preview_widget);


        setCurrentWallpaper();
        updateWidgetPreview();
        // handleChanges must run before the registration below, otherwise a null listener would be
        // passed in.
        handleChanges();

        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return view;
    }


    private void setCurrentWallpaper() {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(getActivity()).getDrawable();
            previewContainer.setImageDrawable(wallpaper);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }


    private void handleChanges() {

        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // Only the listed keys rebuild the preview; a change to any other key is ignored.
                switch (key){
                    case "pref_smartspace_style":
                    case "pref_disable_smartspace":
                    case "pref_smartspase_time":
                    case "pref_ss_quick_menu":
                    case "pref_DateFormats":
                    case "pref_DateFormatsOld":
                    case "pref_launchclock":
                    case "pref_TimeFormats":
                    case "pref_smartspace_font":
                    case "pref_system_font_for_smartspace":
                        updateWidgetPreview();
                        break;
                }
            }
        };

    }


    private void updateWidgetPreview() {

        // Clearing first makes each call replace the previous preview instead of stacking another
        // one below it.
        widgetPreview.removeAllViews();

        // The style layouts are inflated with the launcher's theme, so their theme attributes
        // resolve as they do on the home screen rather than against the settings activity.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.LauncherTheme);
        LayoutInflater inflater = LayoutInflater.from(getActivity()).cloneInContext(contextThemeWrapper);

        boolean isDisableSmartspace = Utilities.isSmartSpaceStyleDisabled(getActivity());
        SmartSpaceStyle ss = SmartSpaceStyle.getStyleByValue(Utilities.getSmartSpaceStyle(getActivity()));

        // When the at-a-glance feature is disabled, the container stays empty, which is how the
        // preview shows it turned off.
        if (!isDisableSmartspace){
            View styleView = inflater.inflate(ss.containerLayoutId, null, false);
            if(styleView != null) {
                // The root is cast to ViewGroup, so every style layout needs a group as its root.
                // Disabling its whole tree keeps the preview from reacting to touches.
                disableEnableControls(false, (ViewGroup) styleView);
                widgetPreview.addView(styleView);
            }
        }
    }



    /**
     * Walks the tree depth first, setting enabled on the group and both enabled and clickable on
     * every descendant; the group passed in keeps its own clickable flag.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg){
        vg.setEnabled(enable);
        for (int i = 0; i < vg.getChildCount(); i++){
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            child.setClickable(enable);

            if (child instanceof ViewGroup){
                disableEnableControls(enable, (ViewGroup)child);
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
        Utilities.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

}
