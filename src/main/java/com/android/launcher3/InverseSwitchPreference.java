package com.android.launcher3;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * A switch that stores the inverse of what it shows: its keys name the "disable" or "hide" setting,
 * while the row offers the "show" side.
 */
public class InverseSwitchPreference extends SwitchPreference {

    public InverseSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        // Written directly: Preference.persistBoolean skips the write when getPersistedBoolean
        // already answers the value, and that answer is inverted here.
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putBoolean(getKey(), !value).apply();
        return true;
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return !super.getPersistedBoolean(!defaultReturnValue);
    }

    /** Shows the inverse of the stored value. */
    public void inverseCheck() {
        setChecked(getPersistedBoolean(isChecked()));
    }
}
