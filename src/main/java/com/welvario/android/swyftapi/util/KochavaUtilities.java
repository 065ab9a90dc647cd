/*
 * Two static calls forward straight to the Kochava Tracker and keep no state of their own.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;

import com.kochava.tracker.Tracker;

/**
 * Passes the app's attribution events to the Kochava tracker.
 */
public class KochavaUtilities {

    /**
     * Hands over the application context rather than the caller's, so the tracker keeps no
     * activity alive.
     */
    public static void KtrackerInitializeAttribution(Context context, String kochavaId) {
        Tracker.configure(context.getApplicationContext(), kochavaId);
    }

    public static void SendEvent(Context context, String name, String value) {
        Tracker.sendEvent(name, value);
    }
}
