package com.welvario.android.swyftapi.iab;

/**
 * The outcome of a billing operation: the store's response code (0 is success, negative codes
 * are IabHelper's own errors) and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended to the message, e.g. "Success" with 0 becomes "Success (response:
        // 0)".
        mMessage = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        // Only 0 is success; every other code fails.
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage;
    }
}
