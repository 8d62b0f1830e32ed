/*
 * Lets the user pick one of four launcher styles, numbered 6 to 9, from four check boxes that act
 * as a single-choice group, and shows a preview image over the current wallpaper. The choice lives
 * in the static mDefaultStyleIndex, so it survives view recreation and is readable without an
 * instance. Each click handler writes that index, resets all four boxes and calls resetPreview.
 * The preview background follows CustomSlideWallpaper.mDefaultThemeIndex, so the wallpaper slide's
 * choice must already be made when this view is created for the preview to match it.
 */
package com.android.launcher3.onboarding.slider;

import agency.tango.materialintroscreen.SlideFragment;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.R;

public class CustomSlideLauncherStyle extends SlideFragment {
    /**
     * Static, so shared by every instance and kept across view recreation; it starts at 9, which
     * checks the S9 box and shows stylea9.
     */
    public static int mDefaultStyleIndex = 9;
	
	private ImageView previewContainer;
    private ImageView contentImageView;
    private LinearLayout previewIconslayout;
	private CheckBox checkBoxS9 ;
	private CheckBox checkBoxS8 ;
	private CheckBox checkBoxS7 ;
	private CheckBox checkBoxS6;
	
	@Override
    public int backgroundColor() {
	  return R.color.orange_peel;
    }
	
	@Override
    public int buttonsColor() {
	  return R.color.trinidad;
    }
	
    @Override
    public String cantMoveFurtherErrorMessage() {
        return getString(R.string.intro_privacy_policy_des);
    }
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_custom_slide_launcher_style, container, false);
		previewIconslayout = v.findViewById(R.id.preview_icons);
		previewContainer = v.findViewById(R.id.preview_backgroud);
		contentImageView  = v.findViewById(R.id.preview_laucher_style);
		checkBoxS9 = v.findViewById(R.id.intro_style_9);
		checkBoxS8 = v.findViewById(R.id.intro_style_8);
		checkBoxS7 = v.findViewById(R.id.intro_style_7);
		checkBoxS6 = v.findViewById(R.id.intro_style_6);
		
		setCurrentWallpaper();
		// Each time the view is created, the preview and the boxes show the stored style.
		resetPreview(mDefaultStyleIndex);
		// Exactly one box is checked when the index is 6 to 9; any other value leaves all four
		// unchecked.
		checkBoxS9.setChecked(mDefaultStyleIndex == 9);
		checkBoxS8.setChecked(mDefaultStyleIndex == 8);
		checkBoxS7.setChecked(mDefaultStyleIndex == 7);
		checkBoxS6.setChecked(mDefaultStyleIndex == 6);
		
		// A check box toggles itself when clicked, so each handler sets all four states
		// explicitly; clicking a box that is already checked leaves it checked rather than
		// clearing it.
		checkBoxS9.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view)
            {
                mDefaultStyleIndex = 9;
				checkBoxS9.setChecked(true);
				checkBoxS8.setChecked(false);
				checkBoxS7.setChecked(false);
				checkBoxS6.setChecked(false);
				resetPreview(mDefaultStyleIndex);
            }
        });
		
		checkBoxS8.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					mDefaultStyleIndex = 8;
					checkBoxS9.setChecked(false);
					checkBoxS8.setChecked(true);
					checkBoxS7.setChecked(false);
					checkBoxS6.setChecked(false);
					resetPreview(mDefaultStyleIndex);
				}
			});
		
		checkBoxS7.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					mDefaultStyleIndex = 7;
					checkBoxS9.setChecked(false);
					checkBoxS8.setChecked(false);
					checkBoxS7.setChecked(true);
					checkBoxS6.setChecked(false);
					resetPreview(mDefaultStyleIndex);
				}
			});
		
		checkBoxS6.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view)
				{
					mDefaultStyleIndex = 6;
					checkBoxS9.setChecked(false);
					checkBoxS8.setChecked(false);
					checkBoxS7.setChecked(false);
					checkBoxS6.setChecked(true);
					resetPreview(mDefaultStyleIndex);
				}
			});
		
        return v;
    }

	private void setCurrentWallpaper(){
        try{
            // The device wallpaper is shown first; when theme 1 was picked on the wallpaper slide,
            // the bundled wallpaper12 replaces it so the preview matches that choice.
            Drawable wallpaperDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
            previewContainer.setImageDrawable(wallpaperDrawable);
            if(CustomSlideWallpaper.mDefaultThemeIndex == 1){
                previewContainer.setImageResource(R.drawable.wallpaper12);
            }
        }catch (Exception e){
            // Any failure reading the wallpaper falls back to a default background image stretched
            // to fill the preview.
            previewContainer.setScaleType(ImageView.ScaleType.FIT_XY);
            previewContainer.setImageResource(R.drawable.icon_preview_default_bg);
            e.printStackTrace();
        }
    }

    public void resetPreview(int id) {
        // Returns early when onCreateView has not yet bound the view, since this public method can
        // be called at any time.
        if (contentImageView == null) {
            return;
        }
        // Ids outside 6 to 9 match no case and leave the current image unchanged.
        switch (id) {
            case 6:
			contentImageView.setImageResource(R.drawable.stylea6);
                break;
            case 7:
			contentImageView.setImageResource(R.drawable.stylea7);
                break;
            case 8:
				contentImageView.setImageResource(R.drawable.stylea8);
                break;
            case 9:
				contentImageView.setImageResource(R.drawable.stylea9);
                break;
        }
    }
    @Override
    public boolean canMoveFurther() {
        return true;
    }

}
