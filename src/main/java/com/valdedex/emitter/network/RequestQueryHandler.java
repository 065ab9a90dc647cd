/*
 * Queues requests in one shared instance and starts at most a configured number at a time, one by
 * default. send records the caller's listener in a map and appends the request, then update starts
 * queued requests while the running count is below the limit. Each started request gets a wrapper
 * listener. Its callback runs on the request's worker thread, decrements the count, starts the
 * next queued request and then forwards the outcome to the caller's listener. send and
 * removeRequest synchronize on the instance, which guards the queue, the map and the counter.
 */
package com.valdedex.emitter.network;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedList;

public class RequestQueryHandler {

  public final static int DEFAULT_NUM_CONCURENT_REQUESTS = 1;

  private static RequestQueryHandler requestQueryHandler = new RequestQueryHandler();

  private final LinkedList<Request> requests = new LinkedList<Request>();
  /**
   * Keyed by the Request object itself; Request does not override equals or hashCode, so lookups
   * go by identity.
   */
  private final HashMap<Request, OnRequestFinishListener> finishListeners =
      new HashMap<Request, OnRequestFinishListener>();

  private int maxConcurentRequests = DEFAULT_NUM_CONCURENT_REQUESTS;

  private int runningRequests;

  private RequestQueryHandler() {

  }

  public static RequestQueryHandler getRequestHandler() {
    return requestQueryHandler;
  }

  public void setMaxConcurentRequests(int count) {
    this.maxConcurentRequests = count;
  }

  public synchronized void send(Context context, Request request, OnRequestFinishListener finishListener) {

    if (finishListener != null) {
      finishListeners.put(request, finishListener);
    }

    requests.add(request);
    update();
  }

  private void update() {
    // A limit of zero or below starts nothing and leaves every request queued.
    while (runningRequests < maxConcurentRequests && !requests.isEmpty()) {
      executeRequest(requests.poll());
    }
  }

  /**
   * Replaces any listener already set on the request, so callers hear the outcome through the map.
   */
  private void executeRequest(final Request request) {

    runningRequests++;

    request.setOnRequestFinishListener(new OnRequestFinishListener() {

      @Override public void onFinsihOk() {
        OnRequestFinishListener finishListener = removeRequest(request);

        if (finishListener != null) {
          finishListener.onFinsihOk();
        }
      }

      @Override public void onFinsihError() {
        OnRequestFinishListener finishListener = removeRequest(request);

        if (finishListener != null) {
          finishListener.onFinsihError();
        }
      }
    });

    request.executeAsync();
  }

  /**
   * Called from worker threads under the same lock as send; hands back and forgets the request's
   * listener.
   */
  private synchronized OnRequestFinishListener removeRequest(Request request) {
    // With a limit of one, if A and then B are sent, A's completion drops the count to 0 and
    // starts B here before A's own listener is called.
    requests.remove(request);
    runningRequests--;
    update();
    return finishListeners.remove(request);
  }

}
