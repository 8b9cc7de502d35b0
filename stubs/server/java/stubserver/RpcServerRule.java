package stubserver;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for tests: starts the backend stand-in ({@link StubServer}) in-process on
 * 127.0.0.1:8089 (the app's base_url) with fresh seed state before each test, stops it after.
 */
public class RpcServerRule extends ExternalResource {

    public static final int PORT = 8089;
    private StubServer server;

    /** Waits up to 30 s for the port while another test run on this machine holds it. */
    @Override
    protected void before() throws Throwable {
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
    protected void after() {
        server.stop();
        server = null;
    }

    /** The in-memory state of the running server. */
    public Backend backend() {
        return server.backend();
    }
}
