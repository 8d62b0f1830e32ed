/*
 * Hands out a new EventBuilder for each event name, every one bound to the context this reporter
 * holds.
 */
package com.velrovio.hexa.reporter;

import android.content.Context;

/**
 * Starts events for the reporting server.
 */
public class Reporter {

    private final Context mContext;

    Reporter(Context context) {
        mContext = context;
    }

    public EventBuilder newEvent(String eventName) {
        return new EventBuilder(mContext, eventName);
    }
}
