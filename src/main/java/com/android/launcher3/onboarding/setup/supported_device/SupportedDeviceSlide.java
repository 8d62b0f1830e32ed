/*
 * An onboarding slide that inflates its layout and fills it with a preview of the home screen and
 * dock. A PreviewHelper takes the workspace, dock, wallpaper and layout views of the inflated
 * layout and binds the items into them before the view is returned. The colour methods return
 * resource ids for the slide's background and buttons.
 */
package com.android.launcher3.onboarding.setup.supported_device;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.R;
import com.android.launcher3.onboarding.setup.supported_device.preview.data.PreviewHelper;

/** Onboarding slide that shows the first home screen of the launcher used before. */
public class SupportedDeviceSlide extends SlideFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_supported_device_preview, container, false);
        new PreviewHelper(getActivity(), v.findViewById(R.id.preview_workspace),
                v.findViewById(R.id.preview_hotseat), v.findViewById(R.id.preview_wallpaper),
                v.findViewById(R.id.preview_layout)).bindItems();
        return v;
    }

    @Override
    public int backgroundColor() {
        return R.color.tory_blue;
    }

    @Override
    public int buttonsColor() {
        return R.color.dodger_blue;
    }
}
