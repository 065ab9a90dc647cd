/*
 * Holds one process-wide Google Play Services client for fused location, forwards every fix it
 * receives to R1Emitter and caches the latest one. getInstance builds the client once and connect
 * starts the connection. onConnected then pushes the last known location and requests periodic
 * updates built from LocationPreferences. The startedUpdates flag stops updates from being
 * requested twice and is cleared by stopLocationUpdates and disconnect. If Play Services is
 * unavailable at init, no client is created, and connect, start and stop do nothing.
 */
package com.valdedex.emitter.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.valdedex.emitter.R1Emitter;

public class LocationHelper implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String ANDROID_PERMISSION_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String ANDROID_PERMISSION_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    private static final LocationHelper instance = new LocationHelper();

    private Location lastLocation;
    private boolean locationEnable;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private boolean isInited;
    private Context applicationContext;
    /**
     * Volatile, so a write on one thread is seen by checks on another; it is set only when a
     * request is actually sent to a connected client.
     */
    private volatile boolean startedUpdates;

    public static boolean isLocationPermissionAvailable(Context context) {
        // Passes if either the coarse or the fine permission is granted to the caller or to this
        // process.
        return (context.checkCallingOrSelfPermission(ANDROID_PERMISSION_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (context.checkCallingOrSelfPermission(ANDROID_PERMISSION_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }



    // The fastest interval for location updates, in milliseconds.
    private static final long FATEST_INTERVAL = 3 * 1000;


    private LocationHelper() { }

    public static LocationHelper getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cant be NULL" );
        }

        // isInited is set even when the Play Services check fails, so a later call does not retry
        // building the client.
        if (!instance.isInited) {
            instance.init(context);
        }

        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        applicationContext = context.getApplicationContext();
        if(checkPlayServices(context)) {
            googleApiClient = new GoogleApiClient.Builder(applicationContext)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        isInited = true;
    }

    public void setLocationEnable(boolean locationEnable) {
        this.locationEnable = locationEnable;
    }

    public boolean isLocationEnable() {
        return locationEnable;
    }



    public void connect() {
        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public void disconnect() {
        // Cleared first, so a later startLocationUpdates can request updates again after
        // reconnecting.
        startedUpdates = false;
        if (googleApiClient != null) {
            // Updates are removed before disconnecting, because stopLocationUpdates only
            // unregisters while the client is still connected.
            stopLocationUpdates(applicationContext);
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
        }
    }


    /**
     * Builds the location request from the distance, interval and GPS settings
     * in {@link LocationPreferences}.
     */
    protected LocationRequest createLocationRequest(Context context) {
        int updatesDistance = LocationPreferences.getLocationPreferences(context).getUpdateLocationDistance();

        // Preferences hold seconds, and the getter returns long, so the product is computed in
        // long; the default 600 s gives 600000 ms.
        long updateTimeout = LocationPreferences.getLocationPreferences(context).getUpdateLocationTimeout() * 1000;
        // A zero distance becomes 1 metre, and any interval below 1000 ms, such as a stored 0 s,
        // becomes 1000 ms.
        if(updatesDistance == 0)
            updatesDistance = 1;

        if (updateTimeout < 1000) {
            updateTimeout = 1000;
        }

        locationRequest = new LocationRequest();
        locationRequest.setInterval(updateTimeout);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        locationRequest.setFastestInterval(FATEST_INTERVAL);

        if (LocationPreferences.getLocationPreferences(context).isEnableGPSLocation()) {
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        } else {
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        }
        locationRequest.setSmallestDisplacement(updatesDistance);

        return locationRequest;
    }


    public void startLocationUpdates(Context context) {

        if (!isLocationAvailable(context)) {
            return;
        }
        // Updates were already requested, so this avoids registering the listener a second time.
        if(startedUpdates) {
            return;
        }
        // If the client is not yet connected, nothing is requested and the flag stays false;
        // onConnected calls this method again once the connection is up.
        if(googleApiClient != null && googleApiClient.isConnected()) {
            startedUpdates = true;
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, createLocationRequest(context), this);
        }
    }


    private boolean checkPermissions(Context context) {
        if(context == null)
            return false;
        // Unlike isLocationPermissionAvailable, this checks this process's own pid and uid; a null
        // context counts as no permission.
        boolean permissionState = context.checkPermission(ANDROID_PERMISSION_COARSE_LOCATION,android.os.Process.myPid(),android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(ANDROID_PERMISSION_FINE_LOCATION,android.os.Process.myPid(),android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        return permissionState;
    }



    public void stopLocationUpdates(Context context){
        startedUpdates = false;
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The cached fix goes through onLocationChanged first, so R1Emitter has a location before
        // the first periodic update arrives.
        Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (currentLocation != null) {

            onLocationChanged(currentLocation);
        }
        startLocationUpdates(applicationContext);

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    /**
     * Returns whether Google Play Services is available on the device.
     */
    private boolean checkPlayServices(Context context) {
        boolean playServices = false;
        try {
            // Any throwable from the availability check is treated as unavailable, so callers get
            // false instead of an exception.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                playServices = true;
            }
        } catch (Throwable e) {
        }

        return playServices;
    }

    public boolean isLocationAvailable(Context context) {
        return  checkPlayServices(context);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, which keeps the previous location both in this cache and in
        // R1Emitter.
        if(location != null) {
            lastLocation = location;
            R1Emitter.getInstance().setLastKnownLocation(location);
        }
    }

    public void resetUpdateStarted() {

    }

    public void updateLocation() {

    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public boolean isLocationEnabled(Context context) {
        // Needs both a granted location permission and available Play Services, whereas
        // isLocationAvailable checks only Play Services.
        return checkPermissions(context) && checkPlayServices(context);
    }
}
