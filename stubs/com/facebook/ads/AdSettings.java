package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service): ad settings, which change nothing here.
 */
public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }

    public static boolean isVideoAutoplay() {
        return false;
    }
}
