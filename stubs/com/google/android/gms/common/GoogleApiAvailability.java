package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services (a host program on the device): no host here has it, so the
 * check answers SERVICE_MISSING.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
