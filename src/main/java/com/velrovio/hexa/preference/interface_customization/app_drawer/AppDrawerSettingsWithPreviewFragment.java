/*
 * Supplies the layout that the drawer settings activities fill with a preferences fragment and a
 * preview fragment.
 */
package com.velrovio.hexa.preference.interface_customization.app_drawer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class AppDrawerSettingsWithPreviewFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_app_drawer_settings_with_preview, null);
    }
}
