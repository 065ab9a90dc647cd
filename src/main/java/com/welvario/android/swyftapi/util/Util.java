package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvario.android.swyftapi.R;

public class Util {

    public static boolean isKochavaEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.isKochava);
    }

    public static String getKochavaID(Context context) {
        return context.getString(R.string.kochava_app_guid);
    }

    /** Drops the last character of str when it is c (the CREATE TABLE's dangling comma). */
    public static String removeLastChar(String str, char c) {
        if (str.length() > 0 && str.charAt(str.length() - 1) == c) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The screen width in pixels; GuidePopupWindow sets it, as the screen is known there. */
    public static int displayWidth;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
