package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stands in for the content service's file host: GET files/.../{name} answers
 * stubs/content/files/{name}; it holds one rendition of each file, served for any size or
 * density folder the URL names.
 */
public class FileHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(new File(ContentHandler.DIR, "files"), path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            ContentHandler.send(exchange, 404, "{\"error\":\"not_found\"}");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        ContentHandler.send(exchange, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
    }
}
