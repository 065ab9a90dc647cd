package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Small working replacement, on 127.0.0.1, for the outside servers the app talks to. Runs and
 * tests start it and point the app's URL settings at {@link #URL}.
 */
public final class StubServer {

    public static final int PORT = 8642;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static HttpServer server;

    private StubServer() {
    }

    /**
     * Each Robolectric sandbox (a test class in another graphics mode has its own) loads its own copy
     * of this class, but the port is the JVM's: the running server is kept in the system properties,
     * and a copy that did not start it stops it and starts its own, with its own handlers.
     */
    public static synchronized void start() throws IOException {
        if (server != null && server == System.getProperties().get(StubServer.class.getName())) {
            return;
        }
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/r1", new R1Handler());
        server.createContext("/analytics", new AnalyticsHandler());
        server.createContext("/oauth/token", new TokenHandler());
        server.createContext("/packs", new ContentHandler());
        server.createContext("/assets", new ContentHandler());
        server.createContext("/categories", new ContentHandler());
        server.createContext("/files/", new FileHandler());
        server.start();
        System.getProperties().put(StubServer.class.getName(), server);
    }

    public static synchronized void stop() {
        HttpServer running = (HttpServer) System.getProperties().remove(StubServer.class.getName());
        if (running != null) {
            running.stop(0);
        }
        server = null;
    }
}
