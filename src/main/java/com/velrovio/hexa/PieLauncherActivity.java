package com.velrovio.hexa;

import com.android.launcher3.Launcher;

/** The app's home activity (MAIN/LAUNCHER and HOME), started again after settings are applied. */
public class PieLauncherActivity extends Launcher {
}
