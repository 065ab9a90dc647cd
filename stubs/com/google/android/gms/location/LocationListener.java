package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services (a host program on the device): the fused location
 * listener.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
