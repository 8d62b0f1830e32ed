package com.velrovio.hexa.reporter.util;

import android.content.Context;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The address of the app's server (reporting, IP lookup, feedback, suggestions), read from the
 * setting {@link #PREF_SERVER_URL}, and one plain HTTP exchange with it.
 */
public class ServerConnection {

    public static final String PREF_SERVER_URL = "pref_server_url";

    public static String getServerUrl(Context context) {
        return Utilities.getPrefs(context).getString(PREF_SERVER_URL,
                context.getString(R.string.default_server_url));
    }

    /** GETs url, or POSTs body to it when body is not null, and returns the answer. Blocks. */
    public static String send(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
