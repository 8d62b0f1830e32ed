/*
 * Opens a TimePickerDialog at the stored time, or at the current time when nothing is stored, and
 * receives the result in onTimeSet as its own listener. onTimeSet stores the picked time and
 * notifies the preference's views. getSummary formats the stored value with the device's time
 * format.
 */
package com.velrovio.hexa.preference.dark_mode;

import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.Preference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A time of day, picked in a dialog and stored as a long: today's date at that time, in
 * milliseconds. The summary shows the stored time.
 */
public class TimePickerPreference extends Preference implements TimePickerDialog.OnTimeSetListener {

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        Calendar time = Calendar.getInstance();
        // A stored 0 means nothing has been picked, and the dialog then starts at the current hour
        // and minute.
        long stored = getPersistedLong(0);
        if (stored != 0) {
            time.setTimeInMillis(stored);
        }
        new TimePickerDialog(getContext(), this, time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute are replaced and the seconds are cleared, so picking 21:45 gives
        // that day's 21:45:00.000.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (callChangeListener(time.getTimeInMillis())) {
            persistLong(time.getTimeInMillis());
            // Makes the preference's views redraw so that the new summary shows.
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        long stored = getPersistedLong(0);
        // Before any pick, the summary set in XML or in code is shown.
        return stored == 0 ? super.getSummary() : DateFormat.getTimeFormat(getContext()).format(stored);
    }
}
