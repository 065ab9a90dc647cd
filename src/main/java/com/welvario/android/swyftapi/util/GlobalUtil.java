/*
 * One shared instance, created on the first getInstance call, holds values that one screen sets
 * and another reads later. They live only in memory and are gone when the process ends. The flag
 * getters read boolean resources on each call. Pack lock states are the only values written to
 * storage, in their own preferences file.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvario.android.swyftapi.R;

/**
 * The app's flags, read from resources, and the few values that screens hand on to each other.
 */
public class GlobalUtil {

    private static GlobalUtil instance;

    private String mCurrencyCode;
    private String misCharLength;
    private String mDebugInfo;
    private Bitmap homeBackground;

    /**
     * Synchronized, so two threads making the first call at once still get a single object.
     */
    public static synchronized GlobalUtil getInstance() {
        if (instance == null) {
            instance = new GlobalUtil();
        }
        return instance;
    }

    public boolean isAgeGate(Context context) {
        return context.getResources().getBoolean(R.bool.isAgeGate);
    }

    public boolean isInAppBilling(Context context) {
        return context.getResources().getBoolean(R.bool.isInAppBilling);
    }

    public boolean isMultiPackVisible(Context context) {
        return context.getResources().getBoolean(R.bool.isMultiPackVisible);
    }

    public boolean isClickableSticker(Context context) {
        return context.getResources().getBoolean(R.bool.isClickableSticker);
    }

    public boolean isVideo_feature(Context context) {
        return context.getResources().getBoolean(R.bool.isVideo_feature);
    }

    /**
     * Stores type under groupId in the packLockStatus file and replaces any earlier value. apply
     * makes the value readable at once but writes it to disk in the background.
     */
    public void savePackLockStatus(Context context, String groupId, String type) {
        context.getSharedPreferences("packLockStatus", Context.MODE_PRIVATE).edit().putString(groupId, type).apply();
    }

    public String getmCurrencyCode() {
        return mCurrencyCode;
    }

    public void setmCurrencyCode(String mCurrencyCode) {
        this.mCurrencyCode = mCurrencyCode;
    }

    public String getMisCharLength() {
        return misCharLength;
    }

    public void setMisCharLength(String misCharLength) {
        this.misCharLength = misCharLength;
    }

    public void setmDebugInfo(String mDebugInfo) {
        this.mDebugInfo = mDebugInfo;
    }

    public Bitmap getHomeBackground() {
        return homeBackground;
    }

    public void setHomeBackground(Bitmap homeBackground) {
        this.homeBackground = homeBackground;
    }
}
