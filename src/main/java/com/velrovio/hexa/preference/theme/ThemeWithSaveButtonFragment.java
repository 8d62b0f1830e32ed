package com.velrovio.hexa.preference.theme;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrovio.hexa.R;

/**
 * Holds the theme preferences in preference_container above a Save button, which makes the icons
 * again with the chosen theme and restarts the home.
 */
public class ThemeWithSaveButtonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_with_save_button, container, false);
        view.findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Theme.generateNewIcons(getActivity());
            }
        });
        return view;
    }
}
