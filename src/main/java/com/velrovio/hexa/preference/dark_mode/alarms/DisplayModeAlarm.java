package com.velrovio.hexa.preference.dark_mode.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.preference.dark_mode.options.DisplayModeOptionsActivity;

import java.util.Calendar;

/**
 * The two daily alarms of automatic display mode: the light one (sunrise or the custom light
 * time) and the dark one. Each fires at the next occurrence of its time of day; on firing, the mode
 * follows the time of day and both alarms are set again.
 */
public class DisplayModeAlarm extends BroadcastReceiver {

    /** Sets the alarm to the next time of day of timeMillis. A time of 0 is not set yet. */
    public static void startAlarm(Context context, long timeMillis, boolean isDarkModeAlarm) {
        if (timeMillis == 0) {
            return;
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                getPendingIntent(context, isDarkModeAlarm));
    }

    public static void stopAlarm(Context context, boolean isDarkModeAlarm) {
        getAlarmManager(context).cancel(getPendingIntent(context, isDarkModeAlarm));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getPendingIntent(Context context, boolean isDarkModeAlarm) {
        Intent intent = new Intent(context, DisplayModeAlarm.class);
        return PendingIntent.getBroadcast(context, isDarkModeAlarm ? 1 : 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Utilities.getPrefs(context).getBoolean("pref_dark_mode_automatic", false)) {
            return;
        }
        if (Utilities.getPrefs(context).getBoolean("pref_dark_mode_custom", false)) {
            DisplayModeOptionsActivity.scheduleCustomDarkMode(context);
        } else {
            DisplayModeOptionsActivity.scheduleAutomaticDarkMode(context);
        }
    }
}
