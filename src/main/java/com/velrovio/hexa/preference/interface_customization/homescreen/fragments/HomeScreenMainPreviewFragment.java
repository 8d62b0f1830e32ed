/*
 * Previews the main home screen look over the wallpaper, using icon views already declared in the
 * layout and filled with the first loaded apps in order. onCreateView fills the icons and applies
 * the wallpaper, horizontal padding and notification bar state. It then registers a preference
 * listener that reapplies the padding or the bar when their keys change. resetPreview restores
 * every filled icon to its default settings, and onDestroy unregisters the listener.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.launcher3.AllAppsList;
import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextViewForPreview;
import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

import java.util.ArrayList;

public class HomeScreenMainPreviewFragment extends Fragment {

    private static final String TAG = HomeScreenMainPreviewFragment.class.getSimpleName();
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    /**
     * The icons of this fragment's own view, so they go with it. initViews appends to it once a
     * view.
     */
    private ArrayList<BubbleTextViewForPreview> previewBubbleTextList = new ArrayList<>();

    private ImageView previewContainer, previewNotificationBar;
    private LinearLayout  previewIconslayout;
    private boolean haveChangedSettings = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_homescreen_main_preview, null);

        previewIconslayout = view.findViewById(R.id.preview_icons);
        previewNotificationBar = view.findViewById(R.id.preview_notification_bar);

        previewContainer = view.findViewById(R.id.preview_backgroud);

        // initViews must run after the lookups above, since it reads the icon container, the
        // wallpaper view and the notification bar view.
        initViews();
        handleChanges();

        Utilities.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        return view;
    }




    /**
     * Every child of preview_icons must be a BubbleTextViewForPreview, and child i takes app i.
     * Children past the last app stay empty.
     */
    private void initViews() {

        //Add icons to preview list
        for (int i = 0; i < previewIconslayout.getChildCount(); i++) {

            BubbleTextViewForPreview bble = (BubbleTextViewForPreview) previewIconslayout.getChildAt(i);
            // With fewer apps than icon views the loop stops early, so only filled icons enter the
            // list. For example, 3 apps and 8 children fill children 0 to 2 and put 3 icons in the
            // list.
            if(AllAppsList.data.size() <= i){
                break;
            }
            bble.applyFromApplicationInfo(AllAppsList.data.get(i));
            previewBubbleTextList.add(bble);
        }

        setCurrentWallpaper();
        setPreviewHorizontalPadding();
        setPreviewNotificationBarStatus();
    }


    private void handleChanges() {

        onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

                // Only the padding and notification bar keys trigger an update; the icons
                // themselves stay as they were built at creation.
                switch (key){
                    case "pref_show_top_shadow":

                        break;
                    case "pref_home_horizontal_padding":
                        setPreviewHorizontalPadding();
                        break;
                    case "pref_home_screen_notification_bar":
                        setPreviewNotificationBarStatus();
                        break;
                }
            }
        };

    }


    /**
     * Scales the launcher's edge margin by the stored multiplier and applies it to the left and
     * right margins of the icon container, keeping the top and bottom margins. With a 16 px margin
     * and a multiplier of 1.5, both sides become 24 px. The cast requires the container's parent
     * to be a RelativeLayout.
     */
    private void setPreviewHorizontalPadding() {

        int originalPadding = getResources().getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);
        // A missing value means 1.0, which keeps the unscaled margin.
        float modifier = Utilities.getPrefs(getContext()).getFloat("pref_home_horizontal_padding", 1.0f);
        int newValue = (int) (originalPadding * modifier);

        RelativeLayout.LayoutParams previewIconslayoutParams = (RelativeLayout.LayoutParams) previewIconslayout.getLayoutParams();
        previewIconslayoutParams.setMargins(newValue, previewIconslayoutParams.topMargin, newValue, previewIconslayoutParams.bottomMargin);
        previewIconslayout.requestLayout();
    }


    private void setPreviewNotificationBarStatus() {

        // The bar shows by default when the preference has never been set.
        if (Utilities.getPrefs(getActivity()).getBoolean("pref_home_screen_notification_bar", true)) {
            previewNotificationBar.setVisibility(ImageView.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the bar's space, so the icons do not shift when it
            // is hidden.
            previewNotificationBar.setVisibility(ImageView.INVISIBLE);
        }
        previewNotificationBar.requestLayout();
    }


    private void setCurrentWallpaper() {
        try {
            Drawable wallpaper = WallpaperManager.getInstance(getContext()).getDrawable();
            previewContainer.setImageDrawable(wallpaper);
        } catch (Exception e) {
            // Any failure reading the wallpaper switches to the bundled background, stretched to
            // fill the frame.
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
        }
    }


    /**
     * Resets each icon collected by initViews and reapplies it from the AppInfo held in its tag.
     * Icons whose tag is not an AppInfo are left untouched, and empty children were never
     * collected.
     */
    public void resetPreview(){

        //Reset all Icons
        for(BubbleTextViewForPreview bble : previewBubbleTextList){
            if (bble.getTag() instanceof AppInfo) {
                bble.resetSettings();
                bble.applyFromApplicationInfo((AppInfo) bble.getTag());
            }
        }
        haveChangedSettings = true;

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
