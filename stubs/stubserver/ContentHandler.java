/*
 * Answers read-only JSON over the JDK HTTP server from one file, which is parsed on first use and
 * then kept. handle checks the Authorization header against TokenHandler.TOKENS, then routes by
 * path. The two top-level lists are paged under their own key. Asset lists are gathered from every
 * pack's groups and paged under data. One pack or category answers with itself or with the assets
 * of its packs. Unknown paths and ids get 404, and readAll and send are shared with
 * AnalyticsHandler.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the content service's GET API (packs, packs/{id}, packs/{id}/assets, assets,
 * assets/trending, categories, categories/{id}, categories/{id}/assets): needs a token from
 * TokenHandler in Authorization, answers from stubs/content/content.json, and pages every list
 * by the limit and offset params.
 */
public class ContentHandler implements HttpHandler {

    static final File DIR = new File("stubs/content");
    /**
     * Set once and never cleared, so edits to content.json are not seen after the first request.
     */
    private static JsonObject data;

    static synchronized JsonObject data() throws IOException {
        if (data == null) {
            data = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "content.json").toPath()), "UTF-8")).getAsJsonObject();
        }
        return data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // A missing header becomes the text null, so contains is never asked about a null.
        if (!TokenHandler.TOKENS.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
            return;
        }
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        String uri = exchange.getRequestURI().getPath();
        // With the leading slash dropped, /packs/7/assets gives packs, 7, assets; /packs/ gives
        // just packs and ends in 404.
        String[] path = uri.substring(1).split("/");
        JsonArray packs = data().getAsJsonArray("packs");
        JsonElement answer = null;
        if (uri.equals("/packs") || uri.equals("/categories")) {
            // path[0] names both the array read from the file and the key of the answer.
            answer = page(path[0], data().getAsJsonArray(path[0]), query);
        } else if (uri.equals("/assets") || uri.equals("/assets/trending")) {
            // Only /assets/trending splits into two parts, which turns on the trending filter.
            answer = page("data", assets(packs, path.length == 2), query);
        } else if ((path.length == 2 || path.length == 3) && (path[0].equals("packs") || path[0].equals("categories"))) {
            JsonObject item = find(data().getAsJsonArray(path[0]), path[1]);
            JsonArray chosen = new JsonArray();
            for (JsonElement pack : packs) {
                // A pack matches only itself by identity; a category never matches that way and
                // picks packs whose id is in its packs array, compared as JSON values, so 7 and
                // "7" differ.
                if (pack == item || item != null && item.has("packs") && item.getAsJsonArray("packs").contains(pack.getAsJsonObject().get("id"))) {
                    chosen.add(pack);
                }
            }
            if (item != null) {
                // Two parts answer the item itself; a third part of assets pages the chosen packs'
                // assets, unfiltered; any other third part leaves null and a 404.
                answer = path.length == 2 ? item : "assets".equals(path[2]) ? page("data", assets(chosen, false), query) : null;
            }
        }
        if (answer == null) {
            send(exchange, 404, "{\"error\":\"not_found\"}");
        } else {
            send(exchange, 200, answer.toString());
        }
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The assets of the given packs' groups, only those marked trending if asked. */
    private static JsonArray assets(JsonArray packs, boolean trendingOnly) {
        JsonArray result = new JsonArray();
        for (JsonElement pack : packs) {
            for (JsonElement group : pack.getAsJsonObject().getAsJsonArray("groups")) {
                for (JsonElement asset : group.getAsJsonObject().getAsJsonObject("assets").getAsJsonArray("data")) {
                    // An asset counts as trending when the key is present, whatever its value.
                    if (!trendingOnly || asset.getAsJsonObject().has("trending")) {
                        result.add(asset);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Defaults are offset 0 and the whole list; with 5 items, offset=3&limit=10 gives items 3 and
     * 4 and total 5, and an offset past the end gives an empty page. A non-numeric value makes
     * parseInt throw.
     */
    private static JsonObject page(String key, JsonArray list, Map<String, String> query) {
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : list.size();
        JsonArray page = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) {
            page.add(list.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add(key, page);
        answer.addProperty("total", list.size());
        return answer;
    }

    static Map<String, String> params(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                // Splitting at the first = keeps later ones in the value; a pair without = maps to
                // an empty string, and a repeated key keeps its last value.
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, json.getBytes("UTF-8"), "application/json");
    }

    static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Headers go before the body; the JDK server takes length 0 as chunked and -1 as no body,
        // so an empty array here would be sent chunked.
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
