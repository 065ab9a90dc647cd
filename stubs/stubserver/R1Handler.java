package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The R1 SDK's API server (an outside analytics service) on the stub server: records each request
 * it receives as "METHOD path body" and answers 200.
 */
public final class R1Handler implements HttpHandler {

    private static final List<String> received = new ArrayList<>();

    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(ContentHandler.readAll(exchange.getRequestBody()), "UTF-8");
        synchronized (R1Handler.class) {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
