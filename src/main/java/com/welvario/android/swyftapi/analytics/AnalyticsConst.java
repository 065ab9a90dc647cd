/*
 * Holds the batch size threshold and the operation code that selects batching.
 */
package com.welvario.android.swyftapi.analytics;

public class AnalyticsConst {
    public static int THRESHOLD=10;
    public static int SEND_BATCH_ANALYTICS=1;
}
