/*
 * A tap loads the colour array into a list, builds a grid RecyclerView backed by
 * ColorPickerAdapter and shows it in an AlertDialog. The adapter's click listener runs
 * callChangeListener, stores the colour if the change is allowed, and closes the dialog through
 * mDialog.
 */
package com.velrovio.hexa.preference.custom.color;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.velrovio.hexa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour preference, stored as an int: a tap shows the colours of R.array.color_picker_colors as
 * swatches, and the tapped one is stored.
 */
public class ColorPickerPreference extends Preference {

    /**
     * The swatch listener uses this to close the dialog; show sets it before any swatch can be
     * tapped.
     */
    private AlertDialog mDialog;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        List<Integer> colors = new ArrayList<>();
        for (int color : getContext().getResources().getIntArray(R.array.color_picker_colors)) {
            colors.add(color);
        }
        ColorPickerAdapter adapter = new ColorPickerAdapter(getContext(), colors.size(),
                new ColorPickerAdapter.ColorClickListener() {
                    @Override
                    public void onColorClicked(Integer color) {
                        // A change listener that returns false blocks the save, but the dialog
                        // still closes.
                        if (callChangeListener(color)) {
                            persistInt(color);
                        }
                        mDialog.dismiss();
                    }
                });
        adapter.putColors(colors);
        RecyclerView recyclerView = new RecyclerView(getContext());
        // The grid has half as many columns as there are colours, so 10 colours give 5 columns in
        // two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), colors.size() / 2));
        recyclerView.setAdapter(adapter);
        // Cancel has no listener, so it only closes the dialog and stores nothing.
        mDialog = new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(recyclerView)
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
