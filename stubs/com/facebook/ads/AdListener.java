package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service): what an ad tells its listener.
 */
public interface AdListener {

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
