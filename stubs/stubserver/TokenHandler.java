package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the content service's OAuth endpoint (POST oauth/token, form-encoded
 * client_id, client_secret, grant_type=client_credentials): checks the client against the
 * clients of stubs/content/content.json and issues a token that ContentHandler then requires.
 */
public class TokenHandler implements HttpHandler {

    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = ContentHandler.params(new String(ContentHandler.readAll(exchange.getRequestBody()), "UTF-8"));
        for (JsonElement client : ContentHandler.data().getAsJsonArray("clients")) {
            if ("POST".equals(exchange.getRequestMethod())
                    && "client_credentials".equals(form.get("grant_type"))
                    && client.getAsJsonObject().get("client_id").getAsString().equals(form.get("client_id"))
                    && client.getAsJsonObject().get("client_secret").getAsString().equals(form.get("client_secret"))) {
                String token = UUID.randomUUID().toString();
                TOKENS.add(token);
                ContentHandler.send(exchange, 200, "{\"oauth\":{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}}");
                return;
            }
        }
        ContentHandler.send(exchange, 401, "{\"error\":\"invalid_client\"}");
    }
}
