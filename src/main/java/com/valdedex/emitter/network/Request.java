/*
 * Builds and sends a single HTTP request whose body is a JSON string, and reports success or
 * failure to an optional listener. The method, URL and body sit in a nested holder. execute checks
 * connectivity and its inputs, opens the connection, writes the body for methods other than GET,
 * and treats any 2xx status as success. executeAsync runs that same execute on a single-thread
 * executor that the instance creates on first use and keeps, so the listener is then called on
 * that worker thread. The body must be set with setEntity before either call, or execute reports
 * failure.
 */
package com.valdedex.emitter.network;

import android.content.Context;
import android.text.TextUtils;

import com.valdedex.emitter.utils.NetworkUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Request {

  /**
   * Inserted into the Accept header, so with "1" the header reads
   * application/vnd.valdedex-v1+json.
   */
  public static final String API_VERSION = "1";

  public static final String GET = "GET";
  public static final String POST = "POST";
  public static final String PUT = "PUT";

  private Context applicationContext;

  private RequestHolder request;

  private OnRequestFinishListener listener;

  /**
   * Created lazily by executeAsync and then reused, so repeated async calls on one instance run
   * one after another in call order.
   */
  private Executor executor;

  private static class RequestHolder {

    private String method;

    private String url;

    private String entity;

    public RequestHolder(String method, String url) {
      this.method = method;
      this.url = url;
    }

    public void setEntity(String entity) {
      this.entity = entity;
    }

  }

  public Request(Context context, String method, String url, OnRequestFinishListener listener) {
    this(context, method, url);
    this.listener = listener;
  }

  public Request(Context context, String method, String url) {
    // Keeps the application context rather than the given one, and uses it only for the
    // connectivity check in execute.
    applicationContext = context.getApplicationContext();
    request = new RequestHolder(method, url);
  }

  public void setOnRequestFinishListener(OnRequestFinishListener listener) {
    this.listener = listener;
  }

  /**
   * Runs on the calling thread and blocks until the response status arrives or a timeout or error
   * ends the attempt. Each early check below reports failure and returns without opening a
   * connection.
   */
  public void execute() {
    if (!NetworkUtils.checkInternetConnection(applicationContext)) {

      if (listener != null) {
        listener.onFinsihError();
      }

      return;
    }

    // An empty entity is rejected for every method, GET included.
    if (request == null || request.method == null || TextUtils.isEmpty(request.entity)) {
      if (listener != null) {
        listener.onFinsihError();
      }
      return;
    }

    if (request.url == null) {
      if (listener != null) {
        listener.onFinsihError();
      }
      return;
    }

    URL url;
    try {
      url = new URL(request.url);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      if (listener != null) {
        listener.onFinsihError();
      }
      return;
    }

    HttpURLConnection urlConnection = null;
    OutputStreamWriter outStreamWriter = null;
    try {
      // openConnection does not connect yet, so the settings below must be applied before the body
      // is written or the status is read, which is when the connection is actually made.
      urlConnection = (HttpURLConnection) url.openConnection();

      urlConnection.setDoInput(true);

      if (request.method != null && !request.method.equals(GET)) {
        // Zero asks for the default chunk size, and output must be enabled before getOutputStream
        // is called further down.
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.setDoOutput(true);
      }

      // Reading may wait 20 s and connecting 25 s before an exception ends in the catch below as a
      // failure.
      urlConnection.setReadTimeout(20000);
      urlConnection.setConnectTimeout(25000);

      urlConnection.setRequestMethod(request.method);

      // Redirects are not followed, so a 3xx reply falls outside the 2xx range checked below and
      // is reported as failure.
      urlConnection.setInstanceFollowRedirects(false);

      urlConnection.setRequestProperty("Content-Type", "application/json");
      urlConnection.setRequestProperty("Accept", "application/vnd.valdedex-v" + API_VERSION + "+json");

      if (request.method != null && !request.method.equals(GET)) {
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.setDoOutput(true);
      }

      // A GET sends no body; other methods carry the entity as their body.
      if (!request.method.equals(GET)) {
        outStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
        outStreamWriter.write(request.entity);
        outStreamWriter.flush();
      }

      int responseCode = -1;

      try {
        responseCode = urlConnection.getResponseCode();
      } catch (IOException e) {
        responseCode = urlConnection.getResponseCode();
      }

      // Only 200 through 299 count as success: for example, 204 succeeds, while 301 or 404 fail.
      if (responseCode > 199 && responseCode < 300) {

        if (listener != null) {
          listener.onFinsihOk();
        }

      } else {

        if (listener != null) {
          listener.onFinsihError();
        }
      }

    } catch (Throwable ex) {

      // Any failure to connect, write or read ends here, timeouts included. An exception thrown by
      // the listener inside the try also lands here, which then calls onFinsihError as well.
      if (listener != null) {
        listener.onFinsihError();
      }

    } finally {

      // Runs on every path past URL parsing and releases the connection even when writing or
      // reading failed.
      if (urlConnection != null) {
        urlConnection.disconnect();
      }

      if (outStreamWriter != null) {
        try {
          outStreamWriter.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

    }
  }

  /**
   * Returns at once. The request runs later on this instance's worker thread, and the result comes
   * back on that thread through the listener.
   */
  public void executeAsync() {

    if (executor == null) {
      executor = Executors.newSingleThreadExecutor();
    }

    executor.execute(new Runnable() {

      @Override public void run() {
        execute();
      }
    });
  }

  /**
   * Sets the JSON body that is written for methods other than GET; execute refuses to run while it
   * is null or empty.
   */
  public void setEntity(String entity) {
    if (this.request != null) {
      this.request.setEntity(entity);
    }
  }
}
