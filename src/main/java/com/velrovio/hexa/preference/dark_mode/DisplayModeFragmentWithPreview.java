/*
 * Inflates the host layout that DisplayMode places in its content area first, before committing
 * the settings list and the mode preview into the preference and preview containers.
 */
package com.velrovio.hexa.preference.dark_mode;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

public class DisplayModeFragmentWithPreview extends Fragment {

    public DisplayModeFragmentWithPreview() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dark_mode_with_preview, null);
    }
}
