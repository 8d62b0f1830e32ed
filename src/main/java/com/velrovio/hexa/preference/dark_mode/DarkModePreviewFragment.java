/*
 * Shows a light and a dark checkbox, plus a device preview for each mode, and lets the user pick
 * the display mode by hand. Each of the four click targets ticks one checkbox, clears the other
 * and calls lightModeOn or darkModeOn, which switch off automatic scheduling and apply the mode.
 * onResume resyncs the checkboxes from the stored mode, and a long press on the preview text shows
 * the stored sunrise and sunset times.
 */
package com.velrovio.hexa.preference.dark_mode;

import android.app.Fragment;
import android.app.UiModeManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DarkModePreviewFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so the click handlers and setMode can reach the
     * checkboxes; it is set in onCreateView, which the lifecycle runs before onResume calls
     * setMode.
     */
    private View view;

    public DarkModePreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dark_mode_preview, null);

        // The checkboxes are set explicitly instead of relying on their own toggling, so tapping
        // an already ticked box toggles it off and then straight back on, leaving it ticked.
        view.findViewById(R.id.dark_mode_light_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox)view.findViewById(R.id.dark_mode_light_checkbox)).setChecked(true);
                ((CheckBox)view.findViewById(R.id.dark_mode_dark_checkbox)).setChecked(false);
                lightModeOn();
            }
        });

        view.findViewById(R.id.dark_mode_dark_checkbox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox)view.findViewById(R.id.dark_mode_dark_checkbox)).setChecked(true);
                ((CheckBox)view.findViewById(R.id.dark_mode_light_checkbox)).setChecked(false);
                darkModeOn();
            }
        });


        // The device previews give larger targets with the same effect as the matching checkbox.
        view.findViewById(R.id.light_mode_device_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox)view.findViewById(R.id.dark_mode_light_checkbox)).setChecked(true);
                ((CheckBox)view.findViewById(R.id.dark_mode_dark_checkbox)).setChecked(false);
                lightModeOn();
            }
        });

        view.findViewById(R.id.dark_mode_device_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckBox)view.findViewById(R.id.dark_mode_dark_checkbox)).setChecked(true);
                ((CheckBox)view.findViewById(R.id.dark_mode_light_checkbox)).setChecked(false);
                darkModeOn();
            }
        });

        view.findViewById(R.id.dark_mode_preview_text_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A missing value defaults to 0, which formats as the start of the epoch
                // (1970-01-01 00:00:00 UTC) shifted into the device's time zone.
                long lightMS = Utilities.getPrefs(getActivity()).getLong("pref_dark_mode_light_mode_time", 0l);
                long darkMS = Utilities.getPrefs(getActivity()).getLong("pref_dark_mode_dark_mode_time", 0l);
                Date lightDate = new Date(lightMS);
                Date darkDate = new Date(darkMS);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Toast.makeText(getActivity(), "sunrise = " + formatter.format(lightDate) + ", sunset = " + formatter.format(darkDate), Toast.LENGTH_LONG).show();
                // Returning false leaves the long press unconsumed, so the view's own long-click
                // handling can still run after the toast.
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resyncing on every resume picks up a mode that was changed elsewhere while the fragment
        // was not visible.
        setMode();
    }

    private void setMode() {
        if (Utilities.isDarkModeOn(getActivity())) {
            ((CheckBox)view.findViewById(R.id.dark_mode_dark_checkbox)).setChecked(true);
            ((CheckBox)view.findViewById(R.id.dark_mode_light_checkbox)).setChecked(false);
        } else {
            ((CheckBox)view.findViewById(R.id.dark_mode_light_checkbox)).setChecked(true);
            ((CheckBox)view.findViewById(R.id.dark_mode_dark_checkbox)).setChecked(false);
        }
    }

    /**
     * Any manual choice turns the automatic schedule and its alarms off first. The stored, system and AppCompat
     * night modes are set only when the stored mode differs, so repeating the current choice
     * changes nothing else.
     */
    private void lightModeOn() {
        Utilities.getPrefs(getActivity()).edit().putBoolean("pref_dark_mode_automatic", false).apply();
        DisplayMode.DisplayModeSettingsFragment.stopBothAlarms(getActivity());
        if (Utilities.isDarkModeOn(getActivity())) {
            Utilities.setLightModeOn(getActivity());
            ((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_NO);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Mirror of lightModeOn: the stored, system and AppCompat modes switch to night only when dark
     * mode is not already on.
     */
    private void darkModeOn() {
        Utilities.getPrefs(getActivity()).edit().putBoolean("pref_dark_mode_automatic", false).apply();
        DisplayMode.DisplayModeSettingsFragment.stopBothAlarms(getActivity());
        if (!Utilities.isDarkModeOn(getActivity())) {
            Utilities.setDarkModeOn(getActivity());
            ((UiModeManager) getActivity().getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        }
    }
}
