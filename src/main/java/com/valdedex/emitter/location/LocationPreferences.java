/*
 * Holds the shared location settings that LocationHelper reads to build its request and
 * LocationService checks before starting updates. The defaults are a 600-second interval and a
 * 100-metre distance. stopAll latches a permanent stop and sends the stop action to
 * LocationService.
 */
package com.valdedex.emitter.location;

import android.content.Context;

public class LocationPreferences {

    public static final int STOP_LOCATION_UPDATE_DELAY = 1000 * 60;
    public static final int DEFAULT_UPDATE_DISTANCE = 100;
    public static final int DEFAULT_UPDATE_TIME_SEC = 10 * 60;

    private int updateLocationTimeout = DEFAULT_UPDATE_TIME_SEC;
    private int updateLocationDistance = DEFAULT_UPDATE_DISTANCE;
    private long stopLocationUpdatesDelay = STOP_LOCATION_UPDATE_DELAY;
    private boolean backgroundEnabled;
    private boolean enableGPS;
    private boolean interruptIfUnavailable;
    private boolean permanentStop = false;


    private static LocationPreferences locationPreferences = new LocationPreferences();
    private static Context applicationContext;

    public static LocationPreferences getLocationPreferences(Context context) {
        if (context != null) {
            // A null context leaves the stored context unchanged, so the shared instance can still
            // be fetched without one.
            applicationContext = context.getApplicationContext();
        }
        return locationPreferences;
    }

    public long getUpdateLocationTimeout() {
        return updateLocationTimeout;
    }

    /**
     * Takes seconds; LocationHelper multiplies the value by 1000 when it builds its request.
     */
    public void setUpdateLocationTimeout(int updateLocationTimeoutSeconds) {
        this.updateLocationTimeout = updateLocationTimeoutSeconds;
    }


    public boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public void setEnableGPSLocation(boolean enable) {
        enableGPS = enable;
    }

    public boolean isEnableGPSLocation() {
        return enableGPS;
    }

    public void setUpdateLocationDistance(int updateLocationDistance) {
        this.updateLocationDistance = updateLocationDistance;
    }

    public int getUpdateLocationDistance() {
        return updateLocationDistance;
    }

    public void stopAll(Context context) {
        // Set before the service is stopped. Nothing in this class sets it back to false, so
        // isSDKLocationOn stays false and LocationService ignores later start actions.
        permanentStop = true;
        LocationService.stopService(context);
    }

    public boolean isSDKLocationOn() {
        return !permanentStop;
    }
}
