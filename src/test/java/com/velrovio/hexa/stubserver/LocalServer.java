package com.velrovio.hexa.stubserver;

import com.android.launcher3.Utilities;
import com.velrovio.hexa.reporter.util.ServerConnection;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Test rule: the stub server on a free local port, with the app's server setting pointed at it. */
public class LocalServer extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(0);
        Utilities.getPrefs(RuntimeEnvironment.getApplication()).edit()
                .putString(ServerConnection.PREF_SERVER_URL, server.getUrl()).commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** What the server received on that path, oldest first. */
    public List<String> received(String path) {
        return server.received(path);
    }
}
