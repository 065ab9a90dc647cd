package com.adobe.mobile;

/**
 * Stand-in for Adobe Mobile's Config (Adobe's analytics service): lifecycle collection is
 * counted here and sent nowhere.
 */
public final class Config {

    private static boolean collecting;
    private static int lifecycleStarts;

    private Config() {
    }

    public static synchronized void collectLifecycleData() {
        if (!collecting) {
            collecting = true;
            lifecycleStarts++;
        }
    }

    public static synchronized void pauseCollectingLifecycleData() {
        collecting = false;
    }

    public static synchronized int getLifecycleStarts() {
        return lifecycleStarts;
    }
}
