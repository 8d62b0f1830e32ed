package com.velrovio.hexa.reporter;

import android.content.Context;
import android.util.Log;

import com.velrovio.hexa.reporter.util.ServerConnection;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * One event: its name and the values put into it, sent as a JSON object to the reporting
 * server's /events on submit.
 */
public class EventBuilder {

    private static final String TAG = EventBuilder.class.getSimpleName();

    private final Context mContext;
    private final JSONObject mEvent = new JSONObject();

    EventBuilder(Context context, String eventName) {
        mContext = context;
        put("event", eventName);
    }

    public EventBuilder put(String key, String value) {
        try {
            mEvent.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Sends the event off the calling thread; a failed send is logged and dropped. */
    public void submit() {
        final String url = ServerConnection.getServerUrl(mContext) + "/events";
        final String body = mEvent.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerConnection.send(url, body);
                } catch (IOException e) {
                    Log.w(TAG, "event not sent: " + body, e);
                }
            }
        }).start();
    }
}
