package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.util.AttributeSet;

/** A preview item whose title has a shadow, for titles over the wallpaper. */
public class PreviewDoubleShadowBubbleTextView extends PreviewBubbleTextView {

    public PreviewDoubleShadowBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(2, 0, 1, 0xCC000000);
    }
}
