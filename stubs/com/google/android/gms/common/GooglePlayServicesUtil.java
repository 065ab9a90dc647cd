package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services (a host program on the device): the older form of the
 * availability check, answering SERVICE_MISSING as GoogleApiAvailability does.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
