package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service): an ad the listener is told about.
 */
public interface Ad {
}
