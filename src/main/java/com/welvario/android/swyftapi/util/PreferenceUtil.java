/*
 * Stores and reads app settings as string and int entries in the context's default
 * SharedPreferences, with the key names kept here as string constants. Every write goes through
 * commit, so it finishes before the method returns, and reads fall back to a fixed default when
 * the entry is absent. Prefrences writes to the same default store and repeats several of these
 * key strings, so both classes see the same entries under those keys.
 */
package com.welvario.android.swyftapi.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    public static final String KEY_NATIVE_AD = "KEY_NATIVE_AD";
    public static final String KEY_SUPERSONIC = "KEY_SUPERSONIC";
    public static final String KEY_MASK_ON_IMAGE = "KEY_MASK_ON_IMAGE";
    public static final String KEY_MASK_ON_CAMERA = "KEY_MASK_ON_CAMERA";

    public static final String KEY_IN_APP_BILLING = "KEY_IN_APP_BILLING";

    public static final String KEY_FEATURED_IN_APP_BILLING = "KEY_FEATURED_IN_APP_BILLING";
    public static final String KEY_CARICATURE_GRID = "KEY_CARICATURE_GRID";
    public static final String KEY_CARICATURE_HORIZONTAL_LIST = "KEY_CARICATURE_HORIZONTAL_LIST";
    public static final String KEY_FREEHAND_STICKER_NATIVE = "KEY_FREEHAND_STICKER_NATIVE";
    public static final String KEY_FREEHAND_STICKER_IMOJI = "KEY_FREEHAND_STICKER_IMOJI";
    public static final String KEY_VIDEO_FEATURE = "KEY_VIDEO_FEATURE";

    public static final String KEY_PACK_VERSION="KEY_PACK_VERSION";
    public static final String KEY_NEEDS_UPDATION="KEY_NEEDS_UPDATION";
    public static final String KEY_DATASET_CHANGED="KEY_DATASET_CHANGED";
    public static final String KEY_PACK_FILENAME = "KEY_PACK_FILENAME";
    public static final String APP_VERSION="APP_VERSION";
    public static final String KEY_FIRST_RECENTLY_USED ="KEY_FIRST_RECENTLY_USED";
    public static final String KEY_SECOND_RECENTLY_USED ="KEY_SECOND_RECENTLY_USED";

    public static final String KEY_HOMEPAGE_KB_FIRSTTIME = "KEY_HOMEPAGE_KB_FIRSTTIME";
    public static final String KEY_HOMEPAGE_APP_FIRSTTIME = "KEY_HOMEPAGE_APP_FIRSTTIME";

    public static final String KEY_VIDEOICONCLICKED_FIRSTTIME = "KEY_VIDEOICONCLICKED_FIRSTTIME";
    public static final String KEY_ISTUTORIALSEEN_FIRSTTIME = "KEY_ISTUTORIALSEEN_FIRSTTIME";
    public static final String KEY_SHARE_CLICKED = "KEY_SHARE_CLICKED" ;
    public static final String KEY_AGEGATECROSSED = "KEY_AGEGATECROSSED";
    public static final String KEY_CLOSEBUTTON_CLICKED = "KEY_CLOSEBUTTON_CLICKED" ;

    /**
     * Unlike the constants above, these keys are not final, so assigning to one changes the key
     * that every later caller passes.
     */
    public static  String KEY_clickedPackId="KEY_clickedPackId";

    public static String KEY_firstTime = "KEY_firstTime";
    public static String KEY_download="KEY_download";

    public static String KEY_currentPosition="KEY_currentPosition";



    /**
     * commit writes synchronously on the calling thread, and its boolean success result is not
     * passed back to the caller.
     */
    public static void set(Context ctx,String Key,String value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(Key, value).commit();
    }

    /**
     * The key doubles as the default, so an absent entry yields the key itself: get(ctx,
     * KEY_download) returns "KEY_download" until something is stored. Callers compare the result
     * against the key to detect an unset entry. Reading a key last written by setInt throws
     * ClassCastException.
     */
    public static String get(Context ctx,String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, key);
    }

    public static void setInt(Context ctx,String key,int value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(key, value).commit();
    }

    /**
     * An absent entry reads as 1, not 0.
     */
    public static int getInt(Context ctx,String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, 1);
    }

}
