/*
 * Builds one intro page for the material-intro-screen pager. The three resource ids held in fields
 * are saved into the instance-state bundle as one int array and restored from it in onCreate.
 * onCreateView then inflates the layout, binds both texts with clickable links and decodes the
 * animated image. The slide never blocks moving on, and it gives the pager fixed white and blue
 * colours.
 */
package com.android.launcher3.onboarding.slider;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.onboarding.util.FontUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Onboarding slide showing a title, a description and an animated image, all given as resource
 * ids. Set them before the view is created, because onCreateView reads them only once. A slide
 * that the system recreates gets them back from its saved state.
 */
public class CustomOnboardingSlide extends SlideFragment {
    /**
     * Key of the int array holding the title, description and image ids in that order; onCreate
     * reads positions 0, 1 and 2 back in the same order.
     */
    private static final String KEY_IDS = "slide_ids";

    private int titleId = R.string.empty_string;
    private int descriptionId = R.string.empty_string;
    /**
     * Stays 0 until setGifDrawable is called, while the two text ids default to the empty string
     * resource instead.
     */
    private int gifDrawableId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            int[] ids = savedInstanceState.getIntArray(KEY_IDS);
            titleId = ids[0];
            descriptionId = ids[1];
            gifDrawableId = ids[2];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(KEY_IDS, new int[] {titleId, descriptionId, gifDrawableId});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_custom_onboarding_slide, container, false);
        TextView title = v.findViewById(R.id.onboarding_slide_title_tv);
        title.setText(titleId);
        // LinkMovementMethod makes link spans in the string resource clickable instead of inert
        // text.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        TextView description = v.findViewById(R.id.onboarding_slide_text_tv);
        description.setText(descriptionId);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        
		FontUtils.setFont(title, FontUtils.Font.POPPINS_SEMIBOLD);
        FontUtils.setFont(description, FontUtils.Font.POPPINS_REGULAR);
        GifImageView gifImageView = v.findViewById(R.id.onboarding_slide_gif);
        try {
            // The GIF is decoded on each view creation; if the id does not point to a readable
            // GIF, the IOException is printed and the view is returned with no image.
            GifDrawable gifDrawable = new GifDrawable(getResources(), gifDrawableId);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return v;
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
    }

    public void setDescription(int descriptionId) {
        this.descriptionId = descriptionId;
    }

    public void setGifDrawable(int gifDrawableId) {
        this.gifDrawableId = gifDrawableId;
    }

	@Override
    public boolean canMoveFurther() {
        // Returning true lets the user swipe past this slide at any time.
        return true;
    }

	@Override
    public int backgroundColor() {
	  return R.color.white;
    }
	
	@Override
    public int buttonsColor() {
	  return R.color.blue_ribbon;
    }

}
