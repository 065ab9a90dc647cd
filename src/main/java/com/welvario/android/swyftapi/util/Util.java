package com.welvario.android.swyftapi.util;

import android.content.Context;

import com.welvario.android.swyftapi.R;

public class Util {

    public static boolean isKochavaEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.isKochava);
    }

    public static String getKochavaID(Context context) {
        return context.getString(R.string.kochava_app_guid);
    }

    /** The screen width in pixels; GuidePopupWindow sets it, as the screen is known there. */
    public static int displayWidth;

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
