package com.android.launcher3;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A tappable row that heads a section of settings: the rows inside it in the XML follow it in the
 * list. hide() takes them out of the list, show() puts them back in their places.
 */
public class ExpandablePreference extends PreferenceGroup {

    private final List<Preference> mHiddenPreferences = new ArrayList<>();

    public ExpandablePreference(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.preferenceStyle);
    }

    public void show() {
        for (Preference preference : mHiddenPreferences) {
            addPreference(preference);
        }
        mHiddenPreferences.clear();
    }

    public void hide() {
        while (getPreferenceCount() > 0) {
            Preference preference = getPreference(0);
            mHiddenPreferences.add(preference);
            removePreference(preference);
        }
    }
}
