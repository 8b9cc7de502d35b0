package stubserver;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for tests: the backend stand-in ({@link StubServer}) runs in-process on
 * 127.0.0.1:8089 (the app's base_url) from the app's start on, as the real backend would; each
 * test gets fresh seed state.
 */
public class RpcServerRule extends ExternalResource {

    public static final int PORT = 8089;
    private static StubServer server;

    /** Starts the server once; waits up to 30 s for the port while another run holds it. */
    public static synchronized void ensureStarted() throws java.io.IOException, InterruptedException {
        for (int i = 0; server == null; i++) {
            try {
                server = new StubServer(PORT).start();
            } catch (java.net.BindException e) {
                if (i == 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void before() throws Throwable {
        ensureStarted();
        server.reset();
    }

    /** The in-memory state of the running server. */
    public Backend backend() {
        return server.backend();
    }
}
