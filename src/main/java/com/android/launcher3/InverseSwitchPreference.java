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
        return super.persistBoolean(!value);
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
