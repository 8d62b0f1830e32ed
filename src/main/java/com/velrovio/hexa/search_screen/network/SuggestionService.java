/*
 * Fetches suggestions on a new thread and posts each result back through a Handler on the main
 * looper, so onGet and the error after a failed request run on the main thread. The server address
 * comes from the launcher's context. Before the launcher state exists, onError is called at once,
 * on the caller's thread, and no thread starts. A failed request gives one onError with the
 * exception's text and no rows, because rows are posted only after the whole answer has arrived.
 */
package com.velrovio.hexa.search_screen.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.LauncherAppState;
import com.velrovio.hexa.reporter.util.ServerConnection;
import com.velrovio.hexa.search_screen.SearchResult;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Asks the suggestion server's /suggest for the suggestions to a query (one a line) and hands
 * each to the listener on the main thread, without an icon.
 */
public class SuggestionService {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void getSuggestion(final String query, final IGetSuggestionListener listener) {
        LauncherAppState app = LauncherAppState.getInstanceNoCreate();
        if (app == null) {
            listener.onError("the launcher has not started");
            return;
        }
        Context context = app.getContext();
        final String url = ServerConnection.getServerUrl(context) + "/suggest?q=";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query is URL-encoded: "a b&c" becomes "a+b%26c", so it cannot end the q
                    // parameter early.
                    String answer = ServerConnection.send(url + URLEncoder.encode(query, "UTF-8"), null);
                    // Each line becomes one result, trimmed. Empty or whitespace-only lines are
                    // skipped.
                    for (final String line : answer.split("\n")) {
                        if (!line.trim().isEmpty()) {
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onGet(new SearchResult(line.trim(), 0));
                                }
                            });
                        }
                    }
                } catch (final IOException e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
