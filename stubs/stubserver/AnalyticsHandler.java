package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The analytics collector (an outside service) on the stub server: takes a POSTed batch only with
 * the app's token in its authorization header, records the batch's body and answers 200; a
 * request without that token gets 401 and is not recorded.
 */
public final class AnalyticsHandler implements HttpHandler {

    static final String TOKEN = "stickers-app-token";

    private static final List<String> batches = new ArrayList<>();

    public static synchronized List<String> batches() {
        return new ArrayList<>(batches);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(ContentHandler.readAll(exchange.getRequestBody()), "UTF-8");
        if (!"POST".equals(exchange.getRequestMethod()) || !TOKEN.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        int count;
        synchronized (AnalyticsHandler.class) {
            batches.add(body);
            count = batches.size();
        }
        ContentHandler.send(exchange, 200, "{\"batches\":" + count + "}");
    }
}
