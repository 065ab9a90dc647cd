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

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/r1", new R1Handler());
        server.createContext("/analytics", new AnalyticsHandler());
        server.createContext("/oauth/token", new TokenHandler());
        server.createContext("/packs", new ContentHandler());
        server.createContext("/assets", new ContentHandler());
        server.createContext("/categories", new ContentHandler());
        server.createContext("/files/", new FileHandler());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
