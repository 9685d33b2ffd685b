package pub.benxian.stubs.server;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Starts the stand-in API server (ApiServer) once, on a free loopback port, and points the app at
 * it through the system property benxian.api.host. Call start() before the app's Application is
 * created (e.g. in @BeforeClass): HttpConstants reads the host once per class loader.
 */
public final class TestServer {

    private static ApiServer server;

    public static synchronized ApiServer start() {
        if (server == null) {
            try {
                server = new ApiServer();
                server.listen(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("benxian.api.host", server.baseUrl());
            System.out.println("[api-server] listening at " + server.baseUrl());
        }
        return server;
    }

    /** Stops listening; the state is kept for restart(). */
    public static synchronized void stop() {
        start().close();
    }

    /** Listens again on the same port, with the same state. */
    public static synchronized void restart() {
        ApiServer api = start();
        api.close();
        try {
            api.listen(api.port());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last SMS code issued for the mobile, null when none. */
    public static String smsCode(String mobile) {
        return start().smsCode(mobile);
    }
}
