/*
 * Fragment whose view is the fragment_icon_preview layout, inflated without attaching it to the
 * container so the framework can add it.
 */
package com.velrovio.hexa.preference.icons;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class IconPreviewFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icon_preview, null);

    }


}
