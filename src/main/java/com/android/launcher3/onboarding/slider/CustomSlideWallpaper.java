/*
 * Offers two wallpaper themes as two selectable rows, 0 for the device wallpaper and 1 for a
 * bundled image. It draws the matching wallpaper into a phone-shaped preview with rounded corners
 * and an icon overlay. The chosen index is kept in the static mDefaultThemeIndex, which
 * CustomSlideLauncherStyle also reads to pick its own preview background. Each row's click handler
 * updates the typefaces and selected states of both rows, stores the index and redraws the preview
 * through setPhoneTheme. onCreateView also draws the preview once for the stored index.
 */
package com.android.launcher3.onboarding.slider;

import agency.tango.materialintroscreen.SlideFragment;

import android.Manifest;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.R;

public class CustomSlideWallpaper extends SlideFragment {
	private LinearLayout mSystemTheme;
    private LinearLayout mApoloTheme;
	private TextView mSystemThemeTextView;
    private TextView mApoloThemeTextView;
	ImageView phoneBackground;
    ImageView phoneIcons;
	/**
	 * Static and assigned only by a click, so it starts at 0, making the system theme the default;
	 * it keeps its value across view recreation and instances.
	 */
	public static int mDefaultThemeIndex;
	
	@Override
    public int backgroundColor() {
	  return R.color.dodger_blue;
    }
	
	@Override
    public int buttonsColor() {
	  return R.color.tory_blue;
    }

	@Override
    public boolean canMoveFurther() {
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getString(R.string.error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_custom_slide_wallpaper, container, false);
		mSystemTheme = v.findViewById(R.id.tv_system_theme);
        mApoloTheme = v.findViewById(R.id.tv_hexa_theme);
		mSystemThemeTextView  = v.findViewById(R.id.tv_system_theme_tv);
        mApoloThemeTextView  = v.findViewById(R.id.tv_hexa_theme_tv);
		phoneBackground = v.findViewById(R.id.iv_phone_background);
        phoneIcons = v.findViewById(R.id.iv_phone_icons);
        // The stored theme starts out selected. Its bold typeface is set only on click.
        mSystemTheme.setSelected(mDefaultThemeIndex == 0);
		// Both handlers set both rows, so exactly one row is selected and bold after any click.
		mSystemTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
					mSystemThemeTextView.setTypeface(Typeface.DEFAULT_BOLD);
					mApoloThemeTextView.setTypeface(Typeface.DEFAULT);
					mSystemTheme.setSelected(true);
					mApoloTheme.setSelected(false);

                    mDefaultThemeIndex = 0;

                    setPhoneTheme(v, mDefaultThemeIndex);
                }
        });
		mApoloTheme.setSelected(mDefaultThemeIndex == 1);
        mApoloTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mSystemThemeTextView.setTypeface(Typeface.DEFAULT);
					mApoloThemeTextView.setTypeface(Typeface.DEFAULT_BOLD);
					mSystemTheme.setSelected(false);
					mApoloTheme.setSelected(true);

                    mDefaultThemeIndex = 1;
					
                    setPhoneTheme(v, mDefaultThemeIndex);
                }
            });
		
        // Draws the preview for the stored theme so it is not blank before the first click.
        setPhoneTheme(v,mDefaultThemeIndex);
        return v;
    }
	
	// Theme 0 previews the device wallpaper, theme 1 the bundled wallpaper.
	public void setPhoneTheme(View v,int theme){
        Bitmap selectedImage;
        // Theme values other than 0 and 1 match no case and leave the preview as it was.
        switch (theme){
            case 0:
                // hasPermissionsToGrant comes from SlideFragment; when it returns false for
                // external storage the current wallpaper is read, otherwise the built-in system
                // wallpaper is used.
                if (!hasPermissionsToGrant(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){
                    // The drawable is cast to BitmapDrawable to reach its bitmap; a recycled
                    // bitmap cannot be drawn, so the built-in wallpaper takes its place.
                    selectedImage = ((BitmapDrawable)WallpaperManager.getInstance(getActivity()).getDrawable()).getBitmap();                   
						if (selectedImage.isRecycled()) {
							selectedImage=((BitmapDrawable)WallpaperManager.getInstance(getActivity()).getBuiltInDrawable()).getBitmap();
						}					
                }else{
                    selectedImage = ((BitmapDrawable)WallpaperManager.getInstance(getActivity()).getBuiltInDrawable()).getBitmap();               
				}
				DisplayMetrics metrics = getResources().getDisplayMetrics();
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(getResources(), selectedImage);
                // The 12 is in dp and is scaled to pixels by density: on a screen with density 2.0
                // the corners get a 24-pixel radius.
                rbd.setCornerRadius(12 * metrics.density);						
				phoneBackground.setImageDrawable(rbd);
                phoneIcons.setImageResource(R.drawable.config_system_theme);
                phoneIcons.setVisibility(View.VISIBLE);
                break;
            case 1:
                BitmapFactory. Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes wallpaper12 at full resolution, with no downscaling.
				options.inSampleSize = 1;
                selectedImage= BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper12, options);
				DisplayMetrics metrics1= getResources().getDisplayMetrics();
                RoundedBitmapDrawable rbd1 = RoundedBitmapDrawableFactory.create(getResources(), selectedImage);
                rbd1.setCornerRadius(12 * metrics1.density);						
				phoneBackground.setImageDrawable(rbd1);
                // Both themes use the same icon overlay; only the background differs.
                phoneIcons.setImageResource(R.drawable.config_system_theme);	
				phoneIcons.setVisibility(View.VISIBLE);		
                break;
        }
    }
}
