package com.valdedex.emitter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class R1ConnectIdHelper {

    private static final String R1_DAID = "r1_daid";

    /**
     * The SDK's device id: a random UUID made on first use and kept in the SDK's preferences.
     */
    public static synchronized String getR1Daid(Context context) {
        // Synchronized so that two first calls cannot make two ids. apply() writes in the
        // background, but later reads in this process already see the new value.
        SharedPreferences prefs = context.getSharedPreferences(Utils.PREF, Context.MODE_PRIVATE);
        String daid = prefs.getString(R1_DAID, null);
        if (daid == null) {
            daid = UUID.randomUUID().toString();
            prefs.edit().putString(R1_DAID, daid).apply();
        }
        return daid;
    }
}
