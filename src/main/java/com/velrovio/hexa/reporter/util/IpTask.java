package com.velrovio.hexa.reporter.util;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Asks the server for the device's public IP and hands it to the listener on the main thread: an
 * empty string when it can't be had.
 */
public class IpTask extends AsyncTask<Void, Void, String> {

    public interface GetPublicIPInterface {
        void onPublicIP(String ip);
    }

    private final String mUrl;
    private final GetPublicIPInterface mListener;

    IpTask(String url, GetPublicIPInterface listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return ServerConnection.send(mUrl, null).trim();
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        mListener.onPublicIP(ip);
    }
}
