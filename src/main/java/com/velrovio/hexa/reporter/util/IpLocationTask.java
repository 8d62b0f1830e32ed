package com.velrovio.hexa.reporter.util;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Asks the server where the device's public IP is ("latitude,longitude") and hands the place to
 * the listener on the main thread; the listener hears nothing when it can't be had.
 */
public class IpLocationTask extends AsyncTask<Void, Void, double[]> {

    public interface GetPublicIPLocationInterface {
        void onPublicIPLocation(double latitude, double longitude);
    }

    private final String mUrl;
    private final GetPublicIPLocationInterface mListener;

    IpLocationTask(String url, GetPublicIPLocationInterface listener) {
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected double[] doInBackground(Void... voids) {
        try {
            String[] place = ServerConnection.send(mUrl, null).trim().split(",");
            return new double[]{Double.parseDouble(place[0]), Double.parseDouble(place[1])};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(double[] place) {
        if (place != null) {
            mListener.onPublicIPLocation(place[0], place[1]);
        }
    }
}
