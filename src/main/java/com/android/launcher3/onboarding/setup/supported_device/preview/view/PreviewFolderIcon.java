/*
 * A preview item that stands for a folder and owns a PreviewFolder created with it. The two
 * setters hide or show the background and the title by alpha, so the view keeps its space while
 * hidden.
 */
package com.android.launcher3.onboarding.setup.supported_device.preview.view;

import android.content.Context;
import android.util.AttributeSet;

/** A folder of the preview, shown as one icon. */
public class PreviewFolderIcon extends PreviewBubbleTextView {
    private final PreviewFolder mFolder;

    public PreviewFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFolder = new PreviewFolder(context);
    }

    public PreviewFolder getFolder() {
        return mFolder;
    }

    public void setBackgroundVisible(boolean visible) {
        if (getBackground() != null) {
            getBackground().setAlpha(visible ? 255 : 0);
        }
    }

    public void setTextVisible(boolean visible) {
        setTextColor(getTextColors().withAlpha(visible ? 255 : 0));
    }
}
