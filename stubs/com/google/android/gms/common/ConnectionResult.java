package com.google.android.gms.common;

/**
 * Stand-in for Google Play services (a host program on the device), which this build's hosts
 * do not have: the result codes of its availability check.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
