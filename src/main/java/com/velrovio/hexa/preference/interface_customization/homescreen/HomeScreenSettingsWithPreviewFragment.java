/*
 * Inflates the two-pane settings layout whose preferences and preview containers the home screen
 * settings activities fill.
 */
package com.velrovio.hexa.preference.interface_customization.homescreen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class HomeScreenSettingsWithPreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed, so attaching the view is left to the fragment manager.
        return inflater.inflate(R.layout.fragment_homescreen_settings_with_preview, null);
    }

}
