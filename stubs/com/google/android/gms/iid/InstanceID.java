package com.google.android.gms.iid;

import android.content.Context;

/**
 * Stand-in for Google Play services (a host program on the device): the push instance id, of
 * which only getInstance is called.
 */
public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }
}
