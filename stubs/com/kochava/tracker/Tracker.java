package com.kochava.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kochava attribution tracker, an outside attribution service. It keeps the app
 * guid it was configured with and the events it is given, and sends nothing anywhere.
 */
public final class Tracker {

    private static String appGuid;
    private static final List<String[]> events = new ArrayList<>();

    private Tracker() {
    }

    public static synchronized void configure(Context context, String guid) {
        appGuid = guid;
    }

    public static synchronized void sendEvent(String name, String data) {
        if (appGuid != null) {
            events.add(new String[]{name, data});
        }
    }

    public static synchronized List<String[]> getEvents() {
        return new ArrayList<>(events);
    }
}
