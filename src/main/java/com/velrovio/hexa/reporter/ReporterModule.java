package com.velrovio.hexa.reporter;

import android.content.Context;

/**
 * Holds the app's event reporter. The launcher creates the module once, at its start.
 */
public class ReporterModule {

    private static Reporter sReporter;

    public ReporterModule(Context context) {
        sReporter = new Reporter(context.getApplicationContext());
    }

    /** The reporter, or null while no module has been created. */
    public static Reporter getReporter() {
        return sReporter;
    }
}
