/*
 * A settings row that previews the chosen launcher style over the device's current wallpaper.
 * onCreateView inflates a custom layout and keeps its image views in fields, and onBindView then
 * fills them: the wallpaper goes into the background and the style image is chosen from the int
 * stored under "pref_quick_settings_style_preview_value". The settings fragment calls resetPreview
 * to swap the style image when the user picks another option. Before the view has been created,
 * resetPreview does nothing.
 */
package com.velrovio.hexa.preference.android_style;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

public class LauncherStylePreviewPreference extends Preference {

    private Context mContext;
    private boolean haveChangedSettings = false;
    private LinearLayout previewIconslayout;
    private ImageView previewContainer;
    private ImageView contentImageView;


    public LauncherStylePreviewPreference(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public LauncherStylePreviewPreference(Context context) {
        this(context, null);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // The superclass view is dropped, and the custom layout returned below is the view that
        // onBindView later receives.
        super.onCreateView(parent);

        LayoutInflater li = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.activity_icon_layout_preview2, null);

        // These fields stay null until this method runs, which is why resetPreview checks for
        // null.
        previewIconslayout = view.findViewById(R.id.preview_icons);
        previewContainer = view.findViewById(R.id.preview_backgroud);
        contentImageView = view.findViewById(R.id.preview_laucher_style);

        return view;
    }


    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        initViews();
    }

    private void initViews(){
        setCurrentWallpaper();
        // Falls back to 9 when nothing is stored, the same default the settings fragment uses.
        int pref_style_id = Utilities.getPrefs(getContext()).getInt("pref_quick_settings_style_preview_value", 9);
        resetPreview(pref_style_id);
    }


    private void setCurrentWallpaper(){
        Drawable wallpaperDrawable;
        // Any failure while reading the wallpaper falls back to the bundled default background,
        // stretched with FIT_XY to fill the frame.
        try {
            WallpaperManager wm = WallpaperManager.getInstance(mContext);
            wallpaperDrawable = wm.getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
        } catch (Exception e) {
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
            e.printStackTrace();
        }
    }

    /**
     * Maps a style id to its image: 6 shows stylea6, 7 and 8 show stylea8, and 9 shows stylea9.
     * Any other id leaves the current image in place, and a call made before onCreateView returns
     * without effect.
     */
    public void resetPreview(int id){
        if (contentImageView == null)
            return;
        switch (id){
            case 6:
                contentImageView.setImageResource(R.drawable.stylea6);
                break;
            case 7:
                contentImageView.setImageResource(R.drawable.stylea8);
                break;
            case 8:
                contentImageView.setImageResource(R.drawable.stylea8);
                break;
            case 9:
                contentImageView.setImageResource(R.drawable.stylea9);
                break;
        }
    }

}
