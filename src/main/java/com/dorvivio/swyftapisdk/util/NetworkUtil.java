/*
 * Builds and runs the SDK's HTTP calls. open joins the base URL, the path segments and a query
 * string, then sets each header on the connection. encode turns a JSONObject into form-encoded
 * pairs, which GET uses as the query and POST as the body. read drains the response, disconnects,
 * and then either returns the body or throws.
 */
package com.dorvivio.swyftapisdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dorvivio.swyftapisdk.model.KeyValuePair;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * HTTP calls of the SDK: the URL is the base URL, the path segments joined by "/" and the
 * params; the answer body is returned, an HTTP error status throws.
 */
public final class NetworkUtil {

    private NetworkUtil() {}

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network and an active but unconnected one both count as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * @return the advertising id the platform keeps in its settings, or null where it keeps none
     */
    public static String getAdvertisingId(Context context) {
        // Settings.Secure.getString returns null when no value is stored under that name.
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }

    public static String sendGetRequest(String uri, ArrayList<KeyValuePair> headers,
                                        ArrayList<String> pathParams, JSONObject queryParams) throws IOException {
        // The query gets a "?" even when empty; for example {"a":"1","b":"x y"} gives
        // "?a=1&b=x+y", since URLEncoder writes a space as "+".
        HttpURLConnection conn = open(uri, headers, pathParams, "?" + encode(queryParams));
        return read(conn);
    }

    /** Sends the params form-encoded in the body. */
    public static String sendPostRequest(String uri, ArrayList<KeyValuePair> headers,
                                         ArrayList<String> pathParams, JSONObject queryParams) throws IOException {
        HttpURLConnection conn = open(uri, headers, pathParams, "");
        // The method and doOutput must be set before getOutputStream, which connects; after that
        // the method can no longer change.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        // The same encoding as the GET query, without the "?", is sent as UTF-8 bytes.
        out.write(encode(queryParams).getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private static HttpURLConnection open(String uri, ArrayList<KeyValuePair> headers,
                                          ArrayList<String> pathParams, String query) throws IOException {
        StringBuilder url = new StringBuilder(uri);
        for (String segment : pathParams) {
            url.append('/').append(segment);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
        for (KeyValuePair header : headers) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        return conn;
    }

    private static String encode(JSONObject params) throws IOException {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // The builder is empty only before the first pair, so "&" goes between pairs and never
            // leads.
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(params.optString(key), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        // Codes from 400 up have their body on the error stream, which may be null; the loop's
        // null check then leaves the body empty.
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        conn.disconnect();
        // The body is read before the throw, so for example a 404 throws "HTTP 404 " followed by
        // the server's error text.
        if (code >= 400) {
            throw new IOException("HTTP " + code + " " + body.toString("UTF-8"));
        }
        return body.toString("UTF-8");
    }
}
