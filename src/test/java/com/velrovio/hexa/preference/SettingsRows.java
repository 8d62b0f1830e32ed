package com.velrovio.hexa.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.velrovio.hexa.SettingsActivity;
import com.velrovio.hexa.TestApps;

import org.robolectric.Robolectric;

/** Test helper: installs apps for the previews and walks the settings rows as a user does. */
public final class SettingsRows {

    /** Installs three launchable apps and opens the root settings. */
    public static SettingsActivity rootSettingsWithApps() {
        for (String name : new String[] {"Clock", "Mail", "Maps"}) {
            TestApps.install("org.example." + name, name);
        }
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    /** Taps the row of key in the activity's settings list. */
    public static void tap(Activity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps the row of key, which opens a screen of the given type, and starts that screen. */
    public static <T extends Activity> T open(Activity activity, String key, Class<T> type) {
        tap(activity, key);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
