package com.dorvivio.swyftapisdk.listeners;

/**
 * Exactly one of the two methods is expected per completed request; neither is called when a
 * request is never sent.
 */
public interface CallBack<T> {

    /**
    * onSuccess(): It will return the success.
    */
    void onSuccess(T data);

    /** onError(): It will return error.
     * @param exception - Error exception message.
     */
    void onError(Exception exception);

}
