package host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubs.server.BackendStub;

/**
 * Starts the backend stand-in on 127.0.0.1 before any test or run, and points the app's API host
 * setting (Remote Config key http_apis, through the stand-in's system property) at it.
 */
public class BackendListener extends RunListener {
    private static BackendStub server;

    @Override
    public synchronized void testRunStarted(Description description) throws Exception {
        if (server != null) return;
        server = new BackendStub();
        int port = server.start(0);
        System.setProperty("stubs.remoteconfig.http_apis",
                "{\"host\":\"http://127.0.0.1:" + port + "\",\"version\":\"v1\",\"timeout\":20000}");
    }
}
