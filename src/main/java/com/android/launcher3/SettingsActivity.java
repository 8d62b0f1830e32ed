package com.android.launcher3;

import android.app.Activity;
import android.os.Bundle;

import com.velrovio.hexa.util.ThemeUtils;

/**
 * The base of every settings screen: a framework activity with an action bar, in the settings
 * theme. Each screen puts its own fragment into android.R.id.content.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.Companion.setSettingsTheme(this);
        super.onCreate(savedInstanceState);
        // The previews of the settings show the installed apps.
        LauncherAppState.getInstance(this);
    }
}
